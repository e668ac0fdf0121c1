/*
 * Turns an optional pluviometer measure situation into a JSON-writable output tagged with a data
 * type, filling in an empty situation when none is given.
 */
package domain.output

import ai.x.play.json.Jsonx
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import model.PluviometerMeasureSituation
import org.joda.time.DateTime
import play.api.libs.json.Writes

case class PluviometerMeasureSituationOutput(dataType: String, startDate: Option[DateTime], endDate: Option[DateTime], measuresCount: Option[Int])

object PluviometerMeasureSituationOutput {

  /**
   * The imported Joda reads and writes supply the DateTime formats this derived format needs for
   * both date fields.
   */
  implicit val pluviometerMeasureSituationOutputWrites: Writes[PluviometerMeasureSituationOutput] = Jsonx.formatCaseClass[PluviometerMeasureSituationOutput]

  def toPluviometerMeasureSituationOutput(dataType: String, pluviometerMeasureSituation: Option[PluviometerMeasureSituation]): PluviometerMeasureSituationOutput = {
    // With no situation, both dates stay None and the count becomes Some(0), so the output reports
    // zero measures rather than dropping the count.
    val pluvioSituation = pluviometerMeasureSituation.getOrElse(PluviometerMeasureSituation(None, None, Option(0)))
    new PluviometerMeasureSituationOutput(dataType, pluvioSituation.startDate, pluvioSituation.endDate, pluvioSituation.measuresCount)
  }
}
