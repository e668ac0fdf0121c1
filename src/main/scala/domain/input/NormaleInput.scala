/*
 * Reads monthly normal records from JSON, with numeric id and month required and the other fields
 * optional; normalesValidator pairs an integer "id" with the parsed "normales" array.
 */
package domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

case class NormaleInput (
    id : Double,
    month : Double,
    value : Option[Double],
    title : Option[String],
    etp : Option[Double],
    effectiveRain : Option[Double])

object NormaleInput {
    implicit val normaleInputReads : Reads[NormaleInput] = (
        (__ \ "id").read[Double] and
        (__ \ "month").read[Double] and
        (__ \ "value").readNullable[Double] and
        (__ \ "title").readNullable[String] and
        (__ \ "etp").readNullable[Double] and
        (__ \ "effectiveRain").readNullable[Double]
    )(NormaleInput.apply _)

    /**
     * The outer id must be an integer, so 2.5 fails here, though each element's id is read as a
     * Double.
     */
    val normalesValidator: Reads[Tuple2[Int, Seq[NormaleInput]]] = (
		(__ \ "id").read[Int] and
		(__ \ "normales").read[Seq[NormaleInput]]
	).tupled
}
