package model

import anorm.SqlParser.get
import anorm._
import org.joda.time.DateTime

/** A measure date and its rain, as the last-measure query aliases them. */
case class SituationMeasure(measureDate: Option[DateTime], value: Option[Double])

object SituationMeasure {
  implicit val parser: RowParser[SituationMeasure] = {
    get[Option[DateTime]]("measureDate") ~
    get[Option[Double]]("value") map {
      case measureDate ~ value => SituationMeasure(measureDate, value)
    }
  }
}
