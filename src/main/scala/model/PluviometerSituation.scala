package model

import play.api.libs.json.{Json, Writes}

/** A pluviometer's id with its measures. */
case class PluviometerSituation(id: Int, measures: Seq[Measure])

object PluviometerSituation {
  implicit val pluviometerSituationWrites: Writes[PluviometerSituation] = Json.writes[PluviometerSituation]
}
