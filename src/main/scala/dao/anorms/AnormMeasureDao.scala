/*
 * Reads and updates pluviometer measures kept in one table per pluviometer, named pluvio_ followed
 * by its id, using Anorm over a Play Database. get and getAll build their select through
 * getPluviometerMeasures, which picks a query by which date bounds are given. getAll reads every
 * id from pluviometres and then calls get once per id. Read errors are logged and become an empty
 * result, while update lets them propagate.
 */
package dao.anorms

import anorm.SqlParser._
import model._
import anorm._
import javax.inject.Inject
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database
import dao.itf.MeasureDao
import domain.input.MeasureInput

class AnormMeasureDao @Inject()(implicit database: Database, logUtil: LogUtil) extends MeasureDao {

  /**
   * The time of day is moved onto the fixed day 1970-12-31: heure 2020-05-04 08:30:00 gives text
   * from character 12 on, 08:30:00, hence 1970-12-31 08:30:00.
   */
  val columnName = "datecreation, to_timestamp('1970-12-31 ' || substr(heure::text, 12), 'YYYY-mm-DD HH24:mi:ss') as heure, " +
    "pluie, pluieefficace, etp, valeur1, valeur2," +
    " valeur3, continuite, modeobtention, precision, validite"

  override def get(id: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None): Seq[Measure] =
    database.withConnection { connection =>
      try {
        getPluviometerMeasures(id, startDate, endDate).as(Measure.parser.*)(connection)
      } catch {
        // Any failure, such as a missing pluvio table, yields an empty Seq instead of an
        // exception.
        case e: Throwable =>
          logUtil.error(s"Pluviometer measure for id $id not found:\n$e")
          Seq.empty
      }
  }

  def getLastMeasure(id: Int): Option[SituationMeasure] =
    database.withConnection { connection =>
      try {
        // Joins the day text of datecreation with the time text of heure into one timestamp, so
        // the newest reading sorts first; singleOpt gives None on an empty table.
        SQL"select to_timestamp(substr(datecreation::text, 0, 12) || substr(heure::text, 12), 'YYYY-mm-DD HH24:mi:ss') as measureDate, pluie as value from pluvio_#$id order by measureDate desc limit 1"
          .as(SituationMeasure.parser.singleOpt)(connection)
      } catch {
        case e: Throwable =>
          logUtil.debug(s"Error on getting last measure : \n$e")
          None
      }
  }

  // The row is found by its day and its time of day, as get shows them.
  override def update(id: Int, measure: MeasureInput): Int =
    database.withConnection { implicit connection =>
      // The id is spliced raw by #$ into the table name, while the measure values are bound
      // parameters.
      SQL"""UPDATE pluvio_#$id SET pluie=${measure.rain}, pluieefficace=${measure.effectiveRain}, etp=${measure.etp},
        valeur1=${measure.value1}, valeur2=${measure.value2}, valeur3=${measure.value3}, continuite=${measure.continuity},
        modeobtention=${measure.obtainningMode}, precision=${measure.precision}, validite=${measure.validity}
        WHERE datecreation=${measure.date.toDate} AND heure::time=${measure.hour.toDate}::time""".executeUpdate()
    }

  override def getAll(): Seq[PluviometerSituation] = {
    val listOfIds: Seq[Int] = database.withConnection { c =>
      SQL"select codepluviometre from pluviometres".as(scalar[Int].*)(c)
    }

    // Each id costs one more query, and a failing table simply gives that pluviometer no measures.
    listOfIds.map(id => PluviometerSituation(id, get(id)))
  }

  // Each pluviometer has its own table, named after its id
  def getPluviometerMeasures(id: Long, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None) =
    // Both bounds are inclusive, and with neither bound every row is returned.
    startDate match {
      case Some(startDate) =>
        endDate match {
          case Some(endDate) =>
            SQL"select #$columnName from pluvio_#$id where datecreation >= ${startDate.toDate} and datecreation <= ${endDate.toDate}"
          case None =>
            SQL"select #$columnName from pluvio_#$id where datecreation >= ${startDate.toDate}"
        }
      case None =>
        endDate match {
          case Some(endDate) =>
            SQL"select #$columnName from pluvio_#$id where datecreation <= ${endDate.toDate}"
          case None =>
            SQL"select #$columnName from pluvio_#$id"
        }
    }

}
