/*
 * Defines the JSON readers for pluviometer requests: the full record, a single id, a list of ids,
 * an id with an optional date range, and the optional filters of a listing.
 */
package domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

case class PluviometerInput(id: Int, name: Option[String], creationDate: Option[DateTime], closeDate: Option[DateTime],
                            x: Option[Double], y: Option[Double], projectionType: Option[Int], altitude: Option[Double],
                            measureExpression: Option[String], comment: Option[String], townCode: Option[String],
                            contactCode: Option[Int], code: Option[String], address: Option[String],
                            countryCode: Option[String], contributorCode: Option[Int], jobId: Option[Int],
                            updateLogin: Option[String], updateDate: Option[DateTime], cityCodeDeclaration: Option[String])

object PluviometerInput {
  /** Only the id is required; a missing or null field gives None. */
  val pluviometerInputReads: Reads[PluviometerInput] = Jsonx.formatCaseClass[PluviometerInput]

  /**
   * Reads only the id field and ignores everything else in the request.
   */
  val codeValidator: Reads[Int] = (__ \ "id").read[Int]

  /**
   * Fails unless the request holds an ids array whose elements are all integers.
   */
  val codesValidator: Reads[Seq[Int]] = (__ \ "ids").read[Seq[Int]]

  /**
   * Either date may be missing or null and then reads as None, while a missing or non-integer id
   * makes the whole read fail.
   */
  val datesValidator: Reads[(Int, Option[DateTime], Option[DateTime])] = (
    (__ \ "id").read[Int] and
    (__ \ "startDate").readNullable[DateTime] and
    (__ \ "endDate").readNullable[DateTime]
  ).tupled
}

/** Optional filters on the code (identifiant) and the town code (codecommune). */
case class GetAllQueryParams(code: Option[String], townCode: Option[String])

object GetAllQueryParams {
  /**
   * Both filters are optional, so an empty object reads as no filter on either column.
   */
  implicit val getAllQueryParamsReads: Reads[GetAllQueryParams] = Json.reads[GetAllQueryParams]
}
