/*
 * Converts rain-gauge normals between database rows and JSON: an Anorm parser builds them from
 * French-named columns, while Play JSON Writes and Reads use English keys.
 */
package model

import anorm.SqlParser.get
import anorm._
import play.api.libs.functional.syntax._
import play.api.libs.json.{Reads, Writes, JsPath}

/**
 * Normales Pluviométriques
 * @param id Identifiant du pluviomètre (codepluviometre)
 */
case class Normale(id: Double, month: Double,value: Option[Double],title: Option[String],etp: Option[Double],effectiveRain: Option[Double])

object Normale {
  /**
   * A NULL in any of the four Option columns becomes None, but a NULL in codepluviometre or mois
   * makes the row parse fail.
   */
  implicit val parser: RowParser[Normale] = {
    get[Double]("codepluviometre") ~
    get[Double]("mois") ~
    get[Option[Double]]("valeur") ~
    get[Option[String]]("titre") ~
    get[Option[Double]]("etp") ~
    get[Option[Double]]("pluieefficace") map {
      case id ~ month ~ value ~ title ~ etp ~effectiveRain  => Normale(id, month, value, title, etp, effectiveRain)
    }
  }
  
  /**
   * writeNullable leaves out the key of a None field instead of writing null.
   */
  implicit val normaleWrites: Writes[Normale] = (
    (JsPath \ "id").write[Double] and
    (JsPath \ "month").write[Double] and
    (JsPath \ "value").writeNullable[Double] and
    (JsPath \ "title").writeNullable[String]and
    (JsPath \ "etp").writeNullable[Double] and
    (JsPath \ "effectiveRain").writeNullable[Double]
  )(unlift(Normale.unapply))
  
  /**
   * A missing or null optional key reads as None, while a missing id or month makes the whole read
   * fail.
   */
  implicit val normaleReads: Reads[Normale] = (
    (JsPath \ "id").read[Double] and
    (JsPath \ "month").read[Double] and
    (JsPath \ "value").readNullable[Double] and
    (JsPath \ "title").readNullable[String]and
    (JsPath \ "etp").readNullable[Double] and
    (JsPath \ "effectiveRain").readNullable[Double]
  )(Normale.apply _)
}
