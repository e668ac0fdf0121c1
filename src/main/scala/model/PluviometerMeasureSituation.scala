/*
 * Parses a pluviometer's measure start date, end date and count from the columns startDate,
 * endDate and measuresCount, where each column is optional so SQL NULL yields None.
 */
package model

import org.joda.time.DateTime
import anorm._
import anorm.SqlParser.get

case class PluviometerMeasureSituation(startDate: Option[DateTime], endDate: Option[DateTime], measuresCount: Option[Int])

object PluviometerMeasureSituation {
  implicit val parser: RowParser[PluviometerMeasureSituation] = {
    get[Option[DateTime]]("startDate") ~
      get[Option[DateTime]]("endDate") ~
      get[Option[Int]]("measuresCount") map {
      case startDate ~ endDate ~ measuresCount => PluviometerMeasureSituation(startDate, endDate, measuresCount)
    }
  }
}
