/*
 * Models a pluviometry data type with its display, delay and unit settings, readable from rows and
 * writable as JSON.
 */
package model

import anorm.{Macro, RowParser}
import play.api.libs.json.{Json, Writes}

/** A pluviometry row of parametrage_data. */
case class PluviometerDataType(id: Int, label: Option[String], showData: Option[Boolean], warningDelay: Option[Int],
                               alertDelay: Option[Int], unit: Option[String], order: Option[Int])

object PluviometerDataType {
  /**
   * Column names pair with fields by position: libelle fills label, afficherdata fills showData,
   * and so on through ordreaffichage for order.
   */
  implicit val parser: RowParser[PluviometerDataType] = Macro.parser[PluviometerDataType]("id", "libelle",
    "afficherdata", "warningdelai", "alertesdelai", "unite", "ordreaffichage")

  implicit val pluviometerDataTypeWrites: Writes[PluviometerDataType] = Json.writes[PluviometerDataType]
}
