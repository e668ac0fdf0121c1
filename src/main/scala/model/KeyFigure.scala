/*
 * A titled figure for the situation view, with its value held as text.
 */
package model

import play.api.libs.json.{Json, Writes}

case class KeyFigure(value: String, title: String)

object KeyFigure {
  implicit val keyFigureWrites: Writes[KeyFigure] = Json.writes[KeyFigure]
}
