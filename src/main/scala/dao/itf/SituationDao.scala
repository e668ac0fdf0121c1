/*
 * Declares the queries behind the key figures and one pluviometer's follow-up.
 */
package dao.itf

import domain.output.PluviometerMeasureSituationOutput
import model.KeyFigure

trait SituationDao {
  def getKeyFigures(): Seq[KeyFigure]

  def getFollowUp(id: Int): Seq[PluviometerMeasureSituationOutput]
}
