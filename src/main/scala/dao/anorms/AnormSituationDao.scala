/*
 * Reads measure statistics from per-station tables named pluvio_<id> through Anorm on a Play
 * Database. Key figures list the matching tables from information_schema and add up their row
 * counts. Follow-up runs one aggregate query per measure column of a single station table and
 * turns each result into a labelled output. Each method holds a connection only for its own call.
 */
package dao.anorms

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.SituationDao
import domain.output.PluviometerMeasureSituationOutput
import fr.aquasys.rabbitmq.util.LogUtil
import model.{KeyFigure, PluviometerMeasureSituation}
import play.api.db.Database

class AnormSituationDao @Inject()(implicit database : Database,
                                  logUtil: LogUtil) extends SituationDao {

  override def getKeyFigures(): Seq[KeyFigure] = database.withConnection { implicit connection =>
    val pattern = "pluvio_%"
    val tableNames = SQL"select table_name from information_schema.tables where table_name like '#$pattern'".
      as(scalar[String].*)
    println(tableNames)
    // Table names are inserted literally since they cannot be bound as parameters
    val measures = tableNames.map{table =>
      // The count runs once per table, and an empty table list sums to 0.
      SQL"select count(*) from #$table".as(scalar[Int].single)
    }.sum
    // The total is stored as text, so tables holding 10 and 5 rows give the value "15" with the
    // label "measures".
    val keyFigureMeasures = new KeyFigure(measures.toString, "measures")
    Seq(keyFigureMeasures)
  }

  /**
   * The id becomes part of the table name, so id 12 reads pluvio_12.
   */
  override def getFollowUp(id : Int): Seq[PluviometerMeasureSituationOutput] = database.withConnection { implicit connection =>
    // The WHERE clause keeps only rows where the column has a value, so the date range and count
    // cover just those rows; the table is scanned once per column, six times in all.
    val rain = SQL"select MIN(datecreation) as startDate, MAX(datecreation) as endDate, count(pluie) as measuresCount from pluvio_#$id where not pluie isnull"
      .as(PluviometerMeasureSituation.parser.singleOpt)
    val effectiveRain = SQL"select MIN(datecreation) as startDate, MAX(datecreation) as endDate, count(pluieefficace) as measuresCount from pluvio_#$id where not pluieefficace isnull"
      .as(PluviometerMeasureSituation.parser.singleOpt)
    val etp = SQL"select MIN(datecreation) as startDate, MAX(datecreation) as endDate, count(etp) as measuresCount from pluvio_#$id where not etp isnull"
      .as(PluviometerMeasureSituation.parser.singleOpt)
    val value1 = SQL"select MIN(datecreation) as startDate, MAX(datecreation) as endDate, count(valeur1) as measuresCount from pluvio_#$id where not valeur1 isnull"
      .as(PluviometerMeasureSituation.parser.singleOpt)
    val value2 = SQL"select MIN(datecreation) as startDate, MAX(datecreation) as endDate, count(valeur2) as measuresCount from pluvio_#$id where not valeur2 isnull"
      .as(PluviometerMeasureSituation.parser.singleOpt)
    val value3 = SQL"select MIN(datecreation) as startDate, MAX(datecreation) as endDate, count(valeur3) as measuresCount from pluvio_#$id where not valeur3 isnull"
      .as(PluviometerMeasureSituation.parser.singleOpt)
    // The output order and labels are fixed and match the six queries above, one entry per column.
    Seq(
      PluviometerMeasureSituationOutput.toPluviometerMeasureSituationOutput("rain", rain),
      PluviometerMeasureSituationOutput.toPluviometerMeasureSituationOutput("effectiveRain", effectiveRain),
      PluviometerMeasureSituationOutput.toPluviometerMeasureSituationOutput("etp", etp),
      PluviometerMeasureSituationOutput.toPluviometerMeasureSituationOutput("value1", value1),
      PluviometerMeasureSituationOutput.toPluviometerMeasureSituationOutput("value2", value2),
      PluviometerMeasureSituationOutput.toPluviometerMeasureSituationOutput("value3", value3)
    )
  }
}
