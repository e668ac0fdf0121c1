/*
 * Declares the measure queries: a read of one pluviometer's measures within optional dates, its
 * latest measure, an update of one measure, and every pluviometer's measures.
 */
package dao.itf

import domain.input.MeasureInput
import model.{Measure, PluviometerSituation, SituationMeasure}
import org.joda.time.DateTime

trait MeasureDao {
  def get(id: Int, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[Measure]

  def getLastMeasure(id: Int): Option[SituationMeasure]

  def update(id: Int, measure: MeasureInput): Int

  def getAll(): Seq[PluviometerSituation]
}
