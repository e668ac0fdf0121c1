/*
 * Shapes a stored Normale for JSON replies by copying each field one to one; id and month are
 * written as JSON numbers of type Double.
 */
package domain.output

import ai.x.play.json.Jsonx
import model.Normale
import play.api.libs.json.Writes

case class NormaleOutput(id: Double, month: Double, value: Option[Double], title: Option[String], etp: Option[Double], effectiveRain: Option[Double])

object NormaleOutput {
  implicit val normaleOutputWrites: Writes[NormaleOutput] = Jsonx.formatCaseClass[NormaleOutput]

  def toNormaleOutput(normale: Normale): NormaleOutput =
    NormaleOutput(normale.id, normale.month, normale.value, normale.title, normale.etp, normale.effectiveRain)
}
