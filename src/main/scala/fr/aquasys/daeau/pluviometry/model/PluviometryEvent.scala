package fr.aquasys.daeau.pluviometry.model

import anorm.{Macro, RowParser}
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{Format, Json}

/**
 * An event of a pluviometer.
 * @param code Identifiant du pluviomètre (codepluviometre)
 * @param id Event id, given by the store on insert
 */
case class PluviometryEvent(code: Int, id: Option[Int], date: Option[DateTime], eventType: Option[String], comment: Option[String])

object PluviometryEvent {
  implicit val parser: RowParser[PluviometryEvent] = Macro.parser[PluviometryEvent]("codepluviometre",
    "numeroevenement", "dateevenement", "typeevenement", "commentaire")

  implicit val pluviometryEventFormat: Format[PluviometryEvent] = Json.format[PluviometryEvent]
}
