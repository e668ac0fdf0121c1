/*
 * Models one stored pluviometer, read from the database by column name and written to JSON by
 * field name.
 */
package model

import anorm.{Macro, RowParser}
import org.joda.time.DateTime
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{Json, Writes}

/**
 * A row of pluviometres.
 * @param id Identifiant du pluviomètre (codepluviometre)
 * @param code Code of the station (identifiant)
 */
case class Pluviometer(id: Int, name: Option[String], creationDate: Option[DateTime], closeDate: Option[DateTime],
                       x: Option[Double], y: Option[Double], projectionType: Option[Int], altitude: Option[Double],
                       measureExpression: Option[String], comment: Option[String], townCode: Option[String],
                       contactCode: Option[Int], code: Option[String], address: Option[String],
                       countryCode: Option[String], contributorCode: Option[Int], jobId: Option[Int],
                       updateLogin: Option[String], updateDate: Option[DateTime], cityCodeDeclaration: Option[String])

object Pluviometer {
  /**
   * Columns are paired with the case class fields by position, so this list must follow the
   * constructor's order; each Option field yields None for a SQL null.
   */
  implicit val parser: RowParser[Pluviometer] = Macro.parser[Pluviometer]("codepluviometre", "nom", "datecreation",
    "datefermeture", "x", "y", "typeprojection", "altitude", "expressionmesure", "commentaires", "codecommune",
    "codecontact", "identifiant", "adresse", "codepays", "codequalitointer", "jobexecutionid", "loginmaj", "datemaj",
    "codecommunedeclaration")

  /**
   * Json.writes leaves None fields out of the object, which is why a read reply holds only the
   * columns that have values.
   */
  implicit val pluviometerWrites: Writes[Pluviometer] = Json.writes[Pluviometer]
}
