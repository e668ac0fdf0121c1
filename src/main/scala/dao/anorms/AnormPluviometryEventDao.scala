/*
 * Reads and writes rows of evenements_pluviometres through Play's Database, opening one connection
 * per call and turning rows into events with PluviometryEvent.parser. An event is identified by
 * its pluviometer code together with its event number, so get, update and delete all match on both
 * columns.
 */
package dao.anorms

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.pluviometry.itf.PluviometryEventDao
import fr.aquasys.daeau.pluviometry.model.PluviometryEvent
import play.api.db.Database

class AnormPluviometryEventDao @Inject()(implicit database: Database) extends PluviometryEventDao {

  override def get(stationId: Int, eventId: Int): Option[PluviometryEvent] = database.withConnection { implicit c =>
    // singleOpt gives None when the pair matches no row, and raises an error if it matches more
    // than one.
    SQL"select * from evenements_pluviometres where codepluviometre=$stationId and numeroevenement=$eventId"
      .as(PluviometryEvent.parser.singleOpt)
  }

  override def getAllByStation(stationId: Int): Seq[PluviometryEvent] = database.withConnection { implicit c =>
    SQL"select * from evenements_pluviometres where codepluviometre=$stationId".as(PluviometryEvent.parser.*)
  }

  override def getAll: Seq[PluviometryEvent] = database.withConnection { implicit c =>
    SQL"select * from evenements_pluviometres".as(PluviometryEvent.parser.*)
  }

  override def insert(event: PluviometryEvent, user: String): Int = database.withConnection { implicit c =>
    // The store assigns numeroevenement and the returning clause hands it back, so any id carried
    // by the event is ignored; datemaj takes the database clock, and Joda dates are bound as
    // java.util.Date.
    SQL"""insert into evenements_pluviometres (codepluviometre, dateevenement, typeevenement, commentaire, loginmaj, datemaj)
         values (${event.code}, ${event.date.map(_.toDate)}, ${event.eventType}, ${event.comment}, $user, now())
         returning numeroevenement""".as(scalar[Int].single)
  }

  override def update(event: PluviometryEvent, id: Int, user: String): Int = database.withConnection { implicit c =>
    // Every column is overwritten, so an absent date, type or comment is stored as null; a result
    // of 0 means this pluviometer has no event with that number.
    SQL"""update evenements_pluviometres set dateevenement=${event.date.map(_.toDate)}, typeevenement=${event.eventType},
         commentaire=${event.comment}, loginmaj=$user, datemaj=now()
         where codepluviometre=${event.code} and numeroevenement=$id""".executeUpdate()
  }

  /**
   * The arguments come event first, the reverse of get, so callers must not swap them.
   */
  override def delete(eventId: Int, stationId: Int): Int = database.withConnection { implicit c =>
    SQL"delete from evenements_pluviometres where codepluviometre=$stationId and numeroevenement=$eventId".executeUpdate()
  }
}
