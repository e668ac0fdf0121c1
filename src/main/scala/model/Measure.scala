/*
 * Maps measure records between database rows and JSON. An Anorm row parser reads twelve columns by
 * name into a Measure, and Play JSON combinators write and read the same twelve fields under
 * English keys. All three are implicit, so queries and JSON conversions pick them up without
 * naming them.
 */
package model

import org.joda.time._
import anorm._
import anorm.SqlParser._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{JsPath, Reads, Writes}
import play.api.libs.functional.syntax._

/**
 * Only date and hour are required; each other field is optional and may be None.
 */
case class Measure(
  date: DateTime,
  hour: DateTime,
  rain: Option[Double],
  effectiveRain: Option[Double],
  etp: Option[Double],
  value1: Option[Double],
  value2: Option[Double],
  value3: Option[Double],
  continuity: Option[Int],
  obtainningMode: Option[String],
  precision: Option[Double],
  validity: Option[String])

object Measure {
  /**
   * A SQL NULL in the optional columns becomes None, but a NULL in datecreation or heure makes the
   * row fail to parse.
   */
  implicit val parser: RowParser[Measure] = {
    get[DateTime]("datecreation") ~
    get[DateTime]("heure") ~
    get[Option[Double]]("pluie") ~
    get[Option[Double]]("pluieefficace") ~
    get[Option[Double]]("etp") ~
    get[Option[Double]]("valeur1") ~
    get[Option[Double]]("valeur2") ~
    get[Option[Double]]("valeur3") ~
    get[Option[Int]]("continuite") ~
    get[Option[String]]("modeobtention") ~
    get[Option[Double]]("precision") ~
    get[Option[String]]("validite") map {
      // Pattern order must follow the column chain; swapping same-typed columns such as valeur1
      // and valeur2 would still compile but silently mix values.
      case date~hour~rain~effectiveRain~etp~value1~value2~value3~continuity~obtainningMode~precision~validity => Measure(date, hour, rain, effectiveRain, etp, value1, value2, value3, continuity, obtainningMode, precision, validity)
    }
  }

  /**
   * writeNullable leaves out the key entirely when a field is None, rather than writing null.
   */
  implicit val measureWrites: Writes[Measure] = (
    (JsPath \ "date").write[DateTime] and
    (JsPath \ "hour").write[DateTime] and
    (JsPath \ "rain").writeNullable[Double] and
    (JsPath \ "effectiveRain").writeNullable[Double] and
    (JsPath \ "etp").writeNullable[Double] and
    (JsPath \ "value1").writeNullable[Double] and
    (JsPath \ "value2").writeNullable[Double] and
    (JsPath \ "value3").writeNullable[Double] and
    (JsPath \ "continuity").writeNullable[Int] and
    (JsPath \ "obtainningMode").writeNullable[String] and
    (JsPath \ "precision").writeNullable[Double] and
    (JsPath \ "validity").writeNullable[String]
  )(unlift(Measure.unapply))

  /**
   * A missing key or a JSON null yields None, while a missing date or hour makes the whole read
   * fail with a JsError.
   */
  implicit val measureReads: Reads[Measure] = (
    (JsPath \ "date").read[DateTime] and
    (JsPath \ "hour").read[DateTime] and
    (JsPath \ "rain").readNullable[Double] and
    (JsPath \ "effectiveRain").readNullable[Double] and
    (JsPath \ "etp").readNullable[Double] and
    (JsPath \ "value1").readNullable[Double] and
    (JsPath \ "value2").readNullable[Double] and
    (JsPath \ "value3").readNullable[Double] and
    (JsPath \ "continuity").readNullable[Int] and
    (JsPath \ "obtainningMode").readNullable[String] and
    (JsPath \ "precision").readNullable[Double] and
    (JsPath \ "validity").readNullable[String]
  )(Measure.apply _)
}
