/*
 * Mirrors the Pluviometer model field for field as the shape of JSON replies, together with a
 * converter from the model.
 */
package domain.output

import ai.x.play.json.Jsonx
import model.Pluviometer
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json.Writes

case class PluviometerOutput(id: Int, name: Option[String], creationDate: Option[DateTime], closeDate: Option[DateTime],
                             x: Option[Double], y: Option[Double], projectionType: Option[Int], altitude: Option[Double],
                             measureExpression: Option[String], comment: Option[String], townCode: Option[String],
                             contactCode: Option[Int], code: Option[String], address: Option[String],
                             countryCode: Option[String], contributorCode: Option[Int], jobId: Option[Int],
                             updateLogin: Option[String], updateDate: Option[DateTime], cityCodeDeclaration: Option[String])

object PluviometerOutput {
  /**
   * The Joda imports supply the DateTime format that the writer needs for creationDate, closeDate
   * and updateDate.
   */
  implicit val pluviometerOutputWrites: Writes[PluviometerOutput] = Jsonx.formatCaseClass[PluviometerOutput]

  /**
   * Copies all twenty fields by position, so a field added to Pluviometer needs a matching
   * parameter here in the same order; neighbours of the same type, such as x and y, would swap
   * without a compile error.
   */
  def toPluviometerOutput(p: Pluviometer): PluviometerOutput =
    PluviometerOutput(p.id, p.name, p.creationDate, p.closeDate, p.x, p.y, p.projectionType, p.altitude,
      p.measureExpression, p.comment, p.townCode, p.contactCode, p.code, p.address, p.countryCode, p.contributorCode,
      p.jobId, p.updateLogin, p.updateDate, p.cityCodeDeclaration)
}
