// Stand-in for the maker's station library (fr.aquasys.daeau.station): a station's threshold.
package fr.aquasys.daeau.station.threshold

import anorm.{Macro, RowParser}
import play.api.libs.json.{Format, Json}

case class StationThreshold(code: Option[String], stationType: Option[String], title: Option[String], value: Option[Double])

object StationThreshold {
  implicit val stationThresholdFormat: Format[StationThreshold] = Json.format[StationThreshold]

  val parser: RowParser[StationThreshold] = Macro.parser[StationThreshold]("code", "typestation", "titre", "valeur")
}
