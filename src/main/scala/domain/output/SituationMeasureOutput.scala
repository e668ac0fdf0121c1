/*
 * Pairs a caller-supplied id with a SituationMeasure's date and value in a record that can be
 * written as JSON.
 */
package domain.output

import ai.x.play.json.Jsonx
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import model.SituationMeasure
import org.joda.time.DateTime
import play.api.libs.json._

case class SituationMeasureOutput(
                      id: Int,
                      measureDate: Option[DateTime],
                      value: Option[Double]
                    )

object SituationMeasureOutput {
  /**
   * The Joda imports supply the DateTime reads and writes that this derived format needs for
   * measureDate.
   */
  implicit val situationMeasureOutputWrites: Writes[SituationMeasureOutput] = Jsonx.formatCaseClass[SituationMeasureOutput]

  /**
   * The id comes from the caller, not from the measure.
   */
  def toSituationMeasureOutput(id:Int, situationMeasure: SituationMeasure) = {
    new SituationMeasureOutput(
      id,
      situationMeasure.measureDate,
      situationMeasure.value
    )
  }
}
