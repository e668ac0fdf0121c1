/*
 * Turns a JSON measurement record into MeasureInput, with date and hour required as Joda DateTime
 * values and all other fields optional. measureValidator reads a wrapper object that pairs an
 * integer "id" with a nested "measure" object.
 */
package domain.input

import org.joda.time._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.Reads._
  import play.api.libs.json.Writes._
  import play.api.libs.functional.syntax._

case class MeasureInput (
	date : DateTime,
	hour : DateTime,
	rain : Option[Double],
	effectiveRain : Option[Double],
	etp : Option[Double],
	value1 : Option[Double],
	value2 : Option[Double],
	value3 : Option[Double],
	continuity : Option[Int],
	obtainningMode : Option[String],
	precision : Option[Double],
	validity : Option[String])

object MeasureInput {
	/**
	 * readNullable gives None when a key is absent or null, while a missing or unparseable date or
	 * hour fails the whole read with a JsError.
	 */
	implicit val measureInputReads: Reads[MeasureInput] = (
		(__ \ "date").read[DateTime] and
		(__ \ "hour").read[DateTime] and
		(__ \ "rain").readNullable[Double] and
		(__ \ "effectiveRain").readNullable[Double] and
		(__ \ "etp").readNullable[Double] and
		(__ \ "value1").readNullable[Double] and
		(__ \ "value2").readNullable[Double] and
		(__ \ "value3").readNullable[Double] and
		(__ \ "continuity").readNullable[Int] and
		(__ \ "obtainningMode").readNullable[String] and
		(__ \ "precision").readNullable[Double] and
		(__ \ "validity").readNullable[String]
	)(MeasureInput.apply _)

	/**
	 * For example, {"id": 3, "measure": {...}} reads as (3, MeasureInput(...)); the nested object
	 * is parsed through measureInputReads, found implicitly in this object.
	 */
	val measureValidator: Reads[Tuple2[Int, MeasureInput]] = (
		(__ \ "id").read[Int] and
		(__ \ "measure").read[MeasureInput]
	).tupled
}
