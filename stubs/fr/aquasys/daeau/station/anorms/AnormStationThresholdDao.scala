// Stand-in for the maker's station library (fr.aquasys.daeau.station): thresholds stored in the
// seuils_stations table of stubs/schema.sql.
package fr.aquasys.daeau.station.anorms

import javax.inject.Inject

import anorm._
import fr.aquasys.daeau.station.itf.StationThresholdDao
import fr.aquasys.daeau.station.threshold.StationThreshold
import play.api.db.Database

class AnormStationThresholdDao @Inject()(database: Database) extends StationThresholdDao {

  override def get(code: String, stationType: String): Seq[StationThreshold] = database.withConnection { implicit c =>
    SQL"select * from seuils_stations where code=$code and typestation=$stationType".as(StationThreshold.parser.*)
  }

  override def getAllStationThresholds(stationType: String): Seq[StationThreshold] = database.withConnection { implicit c =>
    SQL"select * from seuils_stations where typestation=$stationType".as(StationThreshold.parser.*)
  }

  override def update(code: String, stationType: String, thresholds: Seq[StationThreshold]): Int =
    database.withTransaction { implicit c =>
      SQL"delete from seuils_stations where code=$code and typestation=$stationType".executeUpdate()
      thresholds.map { threshold =>
        SQL"""insert into seuils_stations (code, typestation, titre, valeur)
             values ($code, $stationType, ${threshold.title}, ${threshold.value})""".executeUpdate()
      }.sum
    }
}
