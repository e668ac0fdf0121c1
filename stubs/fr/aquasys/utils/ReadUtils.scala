// Stand-in for the maker's utils library (fr.aquasys.utils): the JSON readers shared by services.
package fr.aquasys.utils

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object CommonReadUtil {
  val idReads: Reads[Int] = (JsPath \ "id").read[Int]
}

object EventUtil {
  val eventIdAndStationIdAndEmailRead: Reads[(Int, Int, Seq[String])] = (
    (JsPath \ "eventId").read[Int] and
    (JsPath \ "stationId").read[Int] and
    (JsPath \ "emails").read[Seq[String]]
  ).tupled
}
