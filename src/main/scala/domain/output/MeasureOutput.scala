/*
 * Turns a Measure record into a JSON-ready value: toMeasureOutput copies its twelve fields across,
 * and the implicit Writes renders the result.
 */
package domain.output

import play.api.libs.json._
import org.joda.time.DateTime
import model.Measure
import ai.x.play.json.Jsonx
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class MeasureOutput(date: DateTime, hour: DateTime, rain: Option[Double], effectiveRain: Option[Double], etp: Option[Double], value1: Option[Double], value2: Option[Double], value3: Option[Double], continuity: Option[Int], obtainningMode: Option[String], precision: Option[Double], validity: Option[String])

object MeasureOutput {
  /**
   * Relies on the imported Joda writers to serialize the two DateTime fields.
   */
  implicit val measureOutputWrites: Writes[MeasureOutput] = Jsonx.formatCaseClassUseDefaults[MeasureOutput]

  /**
   * Arguments are positional, so reordering the case class fields must be mirrored here.
   */
  def toMeasureOutput(measure: Measure): MeasureOutput =
    MeasureOutput(measure.date, measure.hour, measure.rain, measure.effectiveRain, measure.etp, measure.value1, measure.value2, measure.value3, measure.continuity, measure.obtainningMode, measure.precision, measure.validity)
}
