/*
 * Checks the pluviometer threshold operations through Service.call: replacing a station's
 * thresholds, reading them back, reading every pluviometry threshold, and the error replies. The
 * constructor seeds pluviometer 9401 with code T9401 and 9402 without a code, then clears
 * threshold rows for T9401 and T9403. JUnit runs that for each test, so every test starts without
 * thresholds for those codes.
 */
import Service.call
import anorm._
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import org.junit.Assert.{assertEquals, assertFalse}
import org.junit.Test
import play.api.libs.json.{JsArray, Json}

class ThresholdJobsTest {
  Service.pluviometers(9401 -> Some("T9401"), 9402 -> None)
  Service.database.withConnection { implicit c => SQL"delete from seuils_stations where code in ('T9401', 'T9403')".execute() }

  private val thresholds = Seq(Json.obj("title" -> "alert", "value" -> 50), Json.obj("title" -> "warning", "value" -> 30))

  @Test def replacesThenReadsThresholds(): Unit = {
    // This writes one "old" threshold so that the next update has a row to replace. The expected
    // reply still reports update 2 and delete 0.
    call(PLUVIOMETER_THRESHOLD_UPDATE, Json.obj("id" -> 9401, "thresholds" -> Seq(Json.obj("title" -> "old", "value" -> 1))))
    assertEquals(Json.obj("update" -> 2, "insert" -> 0, "delete" -> 0),
      call(PLUVIOMETER_THRESHOLD_UPDATE, Json.obj("id" -> 9401, "thresholds" -> thresholds)))
    // Thresholds come back with code and stationType added. Sorting by title ("alert" before
    // "warning") removes any dependence on row order.
    assertEquals(thresholds.map(_ ++ Json.obj("code" -> "T9401", "stationType" -> "pluviometry")),
      call(PLUVIOMETER_THRESHOLD_READ, Json.obj("id" -> 9401)).as[JsArray].value.sortBy(t => (t \ "title").as[String]))
  }

  @Test def readsAllPluviometryThresholds(): Unit = {
    call(PLUVIOMETER_THRESHOLD_UPDATE, Json.obj("id" -> 9401, "thresholds" -> thresholds))
    Service.database.withConnection { implicit c =>
      // A piezometry row is written directly, so the all-pluviometry read must leave it out.
      SQL"insert into seuils_stations (code, typestation, titre, valeur) values ('T9403', 'piezometry', 'level', 2)".execute()
    }
    val all = call(PLUVIOMETER_THRESHOLD_ALL_READ)
    // Other pluviometry thresholds may exist, so only T94 codes are compared: two T9401 rows, and
    // none for T9403.
    assertEquals(Seq("T9401", "T9401"), (all \\ "code").map(_.as[String]).filter(_.startsWith("T94")))
    assertFalse((all \\ "stationType").exists(_ != Json.toJson("pluviometry")))
  }

  @Test def answersUnknownWithoutCodeAndUnreadable(): Unit = {
    // Station 9402 exists but has no code, so a read gives an empty array while an update gives
    // 404.
    assertEquals(JsArray(), call(PLUVIOMETER_THRESHOLD_READ, Json.obj("id" -> 9402)))
    assertEquals(Json.obj("error" -> 404), call(PLUVIOMETER_THRESHOLD_UPDATE, Json.obj("id" -> 9402, "thresholds" -> thresholds)))
    assertEquals(Json.obj("error" -> 404), call(PLUVIOMETER_THRESHOLD_UPDATE, Json.obj("id" -> 9499, "thresholds" -> thresholds)))
    assertEquals(Json.obj("error" -> 404), call(PLUVIOMETER_THRESHOLD_READ, Json.obj("id" -> 9499)))
    // A body without thresholds, or without an id, is answered with 400.
    assertEquals(Json.obj("error" -> 400), call(PLUVIOMETER_THRESHOLD_UPDATE, Json.obj("id" -> 9401)))
    assertEquals(Json.obj("error" -> 400), call(PLUVIOMETER_THRESHOLD_READ, Json.obj()))
  }
}
