/*
 * Checks the measure, normale, follow-up and key figure operations against pluviometers 9301 to
 * 9303, which are reseeded for each test. 9301 gets four rain values spread over three days, 9302
 * gets one, and 9303 gets no measure table at all. Rain values are compared after sorting, so row
 * order does not matter.
 */
import Service.call
import anorm._
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import org.junit.Assert.assertEquals
import org.junit.Test
import play.api.libs.json.{JsArray, JsValue, Json}

class MeasureJobsTest {
  Service.pluviometers(9301 -> None, 9302 -> None, 9303 -> None)
  Service.measures(9301, "2024-05-01 06:00" -> 1.0, "2024-05-01 18:00" -> 2.0, "2024-05-02 12:00" -> 3.0, "2024-05-03 12:00" -> 4.0)
  Service.measures(9302, "2024-06-01 09:30" -> 5.0)

  /**
   * Gathers every rain value anywhere in the reply and sorts it.
   */
  private def rains(reply: JsValue): Seq[Double] = (reply \\ "rain").map(_.as[Double]).sorted

  @Test def readsAllMeasures(): Unit = {
    val all = call(PLUVIOMETER_MEASURE_ALL_READ).as[JsArray].value.filter(p => Set(9301, 9302, 9303)((p \ "id").as[Int])).sortBy(p => (p \ "id").as[Int])
    // 9303 is still listed, with an empty measures array, even though it has no measure table.
    assertEquals(Seq(Seq(1.0, 2.0, 3.0, 4.0), Seq(5.0), Seq()), all.map(p => rains(p \ "measures" get)))
  }

  @Test def readsWholeDaysBetweenDates(): Unit = {
    // The dates are widened to whole days: 15:00 on 1 May to 01:00 on 2 May keeps every measure of
    // both days, so 1.0 and 2.0 of the first day and 3.0 of the second.
    val read = call(PLUVIOMETER_MEASURE_READ, Json.obj("id" -> 9301, "startDate" -> "2024-05-01T15:00:00", "endDate" -> "2024-05-02T01:00:00"))
    assertEquals(Seq(1.0, 2.0, 3.0), rains(read))
    // With only a start late on 2 May, the read runs from that day's start onward and gives 3.0
    // and 4.0; with no dates every measure comes back.
    assertEquals(Seq(3.0, 4.0), rains(call(PLUVIOMETER_MEASURE_READ, Json.obj("id" -> 9301, "startDate" -> "2024-05-02T23:00:00"))))
    assertEquals(Seq(1.0, 2.0, 3.0, 4.0), rains(call(PLUVIOMETER_MEASURE_READ, Json.obj("id" -> 9301))))
    // A pluviometer with no row and no measure table answers 400 rather than an empty list.
    assertEquals(Json.obj("error" -> 400), call(PLUVIOMETER_MEASURE_READ, Json.obj("id" -> 9399)))
  }

  @Test def readsLastMeasureOfThoseThatHaveOne(): Unit = {
    val last = call(PLUVIOMETER_LAST_MEASURE_READ, Json.obj("ids" -> Seq(9303, 9301, 9302)))
    // 9303 has no measure and is left out; the latest values are 4.0 from 3 May for 9301 and the
    // single 5.0 for 9302.
    assertEquals(Seq(9301, 9302), (last \\ "id").map(_.as[Int]))
    assertEquals(Seq(4.0, 5.0), (last \\ "value").map(_.as[Double]))
  }

  @Test def updatesMeasureOfThatDateAndHour(): Unit = {
    // The hour's 1970 date part still selects the 18:00 row of 1 May, so only its time of day is
    // matched against the stored row.
    val measure = Json.obj("date" -> "2024-05-01T18:00:00", "hour" -> "1970-12-31T18:00:00", "rain" -> 2.5, "etp" -> 0.4)
    assertEquals(Json.obj("statut" -> 200), call(PLUVIOMETER_MEASURE_UPDATE, Json.obj("id" -> 9301, "measure" -> measure)))
    val read = call(PLUVIOMETER_MEASURE_READ, Json.obj("id" -> 9301))
    assertEquals(Seq(1.0, 2.5, 3.0, 4.0), rains(read))
    // etp was null in every other row, so only the updated row shows it.
    assertEquals(Seq(0.4), (read \\ "etp").map(_.as[Double]))
    // A measure without a date and an hour is rejected with 400.
    assertEquals(Json.obj("error" -> 400), call(PLUVIOMETER_MEASURE_UPDATE, Json.obj("id" -> 9301, "measure" -> Json.obj("rain" -> 1))))
  }

  @Test def updatesStoredMonthsAndAddsOthers(): Unit = {
    def normales(months: (Int, Double)*) =
      Json.obj("id" -> 9301, "normales" -> months.map { case (month, value) => Json.obj("id" -> 9301, "month" -> month, "value" -> value) })
    // Months 1 and 2 are new and get added; the second call updates the stored month 2 to 65 and
    // adds month 3, leaving three normales.
    assertEquals(Json.obj("statut" -> 200), call(PLUVIOMETER_NORMALE_UPDATE, normales(1 -> 80.0, 2 -> 60.0)))
    call(PLUVIOMETER_NORMALE_UPDATE, normales(2 -> 65.0, 3 -> 70.0))
    val read = call(PLUVIOMETER_NORMALE_READ, Json.obj("id" -> 9301)).as[JsArray].value
    assertEquals(Seq(1.0 -> 80.0, 2.0 -> 65.0, 3.0 -> 70.0), read.map(n => ((n \ "month").as[Double], (n \ "value").as[Double])).sorted)
    // A request without a normales array gives 400.
    assertEquals(Json.obj("error" -> 400), call(PLUVIOMETER_NORMALE_UPDATE, Json.obj("id" -> 9301)))
  }

  @Test def readsFollowUpOfEachColumn(): Unit = {
    val followUp = call(PLUVIOMETER_FOLLOWUP_ALL_READ, Json.obj("id" -> 9301)).as[JsArray].value
    // There is one follow-up entry per measure column, in this order; only rain holds values, so
    // its count is 4 and the other counts are 0.
    assertEquals(Seq("rain", "effectiveRain", "etp", "value1", "value2", "value3"), followUp.map(s => (s \ "dataType").as[String]))
    assertEquals(Seq(4, 0, 0, 0, 0, 0), followUp.map(s => (s \ "measuresCount").as[Int]))
    // The first entry's start and end are the earliest and the latest measure timestamps, compared
    // to the minute.
    assertEquals(Seq("2024-05-01T06:00", "2024-05-03T12:00"), Seq("startDate", "endDate").map(date => (followUp.head \ date).as[String].take(16)))
    assertEquals(Json.obj("error" -> 400), call(PLUVIOMETER_FOLLOWUP_ALL_READ, Json.obj("id" -> 9399)))
  }

  @Test def countsMeasuresInKeyFigure(): Unit = {
    def measures = call(PLUVIOMETRY_KEYFIGURE_ALL_READ).as[JsArray].value.map(figure => ((figure \ "title").as[String], (figure \ "value").as[String].toInt))
    val before = measures
    // The assertion expects each key figure to rise by exactly one after a single new row in
    // 9302's measure table.
    Service.database.withConnection { implicit c => SQL"insert into pluvio_9302 (datecreation, heure) values (now(), now())".execute() }
    assertEquals(before.map { case (title, count) => (title, count + 1) }, measures)
  }
}
