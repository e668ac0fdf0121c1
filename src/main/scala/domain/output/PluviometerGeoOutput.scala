/*
 * Carries only what a map needs to place a pluviometer, with the projection number written under
 * the key projection.
 */
package domain.output

import ai.x.play.json.Jsonx
import play.api.libs.json.Writes

case class PluviometerGeoOutput(id: Int, code: Option[String], name: Option[String], x: Option[Double], y: Option[Double],
                                projection: Option[Int], townCode: Option[String])

object PluviometerGeoOutput {
  implicit val pluviometerGeoOutputWrites: Writes[PluviometerGeoOutput] = Jsonx.formatCaseClass[PluviometerGeoOutput]
}
