/*
 * Reads the three request shapes of the event operations: an event id with its station id, an
 * event with the updating user, and an event with its id and user.
 */
package fr.aquasys.daeau.pluviometry.domain.input

import fr.aquasys.daeau.pluviometry.model.PluviometryEvent
import play.api.libs.functional.syntax._
import play.api.libs.json._

object PluviometryEventInput {
  val eventIdAndStationIdRead: Reads[(Int, Int)] = (
    (__ \ "eventId").read[Int] and
    (__ \ "stationId").read[Int]
  ).tupled

  val eventRead: Reads[(PluviometryEvent, String)] = (
    (__ \ "event").read[PluviometryEvent] and
    (__ \ "user").read[String]
  ).tupled

  val eventAndIdRead: Reads[(PluviometryEvent, Int, String)] = (
    (__ \ "event").read[PluviometryEvent] and
    (__ \ "id").read[Int] and
    (__ \ "user").read[String]
  ).tupled
}
