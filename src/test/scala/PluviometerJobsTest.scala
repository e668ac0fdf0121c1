/*
 * Exercises the pluviometer operations: create, read, update, delete, filtered listings,
 * geographic and campaign listings, data types and error replies. Each instance reseeds 9101 and
 * 9102 with codes P9101 and P9102 and names Gauge 9101 and Gauge 9102. The ids helper keeps only
 * these two, so rows left by other tests do not disturb the comparisons.
 */
import Service.call
import anorm._
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import org.junit.Assert.{assertEquals, assertFalse, assertTrue}
import org.junit.Test
import play.api.libs.json.{JsArray, JsValue, Json}

class PluviometerJobsTest {
  Service.pluviometers(9101 -> Some("P9101"), 9102 -> Some("P9102"))

  private def ids(reply: JsValue): Seq[Int] = (reply \\ "id").map(_.as[Int]).filter(Set(9101, 9102)).sorted

  @Test def createsThenReads(): Unit = {
    // The class does not reseed 9103, so any 9103 row left by an earlier run is removed first and
    // the create can report one insert.
    Service.database.withConnection { implicit c => SQL"delete from pluviometres where codepluviometre=9103".execute() }
    val created = call(PLUVIOMETER_CREATE, Json.obj("id" -> 9103, "name" -> "New", "x" -> 1.5, "creationDate" -> "2020-01-01T00:00:00Z"))
    // Create answers with its counts plus the id, which is the one that was sent.
    assertEquals(Json.obj("update" -> 0, "insert" -> 1, "delete" -> 0, "id" -> 9103), created)
    val read = call(PLUVIOMETER_READ, Json.obj("id" -> 9103))
    // Only the fields that hold values come back, and the date is normalised to milliseconds in
    // UTC.
    assertEquals(Json.obj("id" -> 9103, "name" -> "New", "x" -> 1.5, "creationDate" -> "2020-01-01T00:00:00.000Z"), read)
  }

  @Test def updatesEveryColumn(): Unit = {
    // An update that matches a row reports one updated row.
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0),
      call(PLUVIOMETER_UPDATE, Json.obj("id" -> 9101, "name" -> "Renamed", "townCode" -> "33063")))
    // The code, not given, is cleared.
    assertEquals(Json.obj("id" -> 9101, "name" -> "Renamed", "townCode" -> "33063"), call(PLUVIOMETER_READ, Json.obj("id" -> 9101)))
  }

  @Test def deletesRowAndMeasureTable(): Unit = {
    Service.measures(9102, "2024-05-01 06:00" -> 1.0)
    // Deleting the pluviometer also drops its pluvio_9102 measure table, which is checked through
    // information_schema.
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), call(PLUVIOMETER_DELETE, Json.obj("id" -> 9102)))
    val tables = Service.database.withConnection { implicit c =>
      SQL"select count(*) from information_schema.tables where table_name='pluvio_9102'".as(SqlParser.scalar[Long].single)
    }
    assertEquals(0L, tables)
    assertEquals(Json.obj("error" -> 404), call(PLUVIOMETER_READ, Json.obj("id" -> 9102)))
  }

  @Test def listsAllOrFiltered(): Unit = {
    // Sets 9102's town code; code P9102 is sent again because update clears any field left out.
    call(PLUVIOMETER_UPDATE, Json.obj("id" -> 9102, "code" -> "P9102", "townCode" -> "75056"))
    assertEquals(Seq(9101, 9102), ids(call(PLUVIOMETER_ALL_READ)))
    assertEquals(Seq(9102), ids(call(PLUVIOMETER_ALL_READ, Json.obj("queryParams" -> Json.obj("townCode" -> "75056")))))
    assertEquals(Seq(9101), ids(call(PLUVIOMETER_ALL_READ, Json.obj("queryParams" -> Json.obj("code" -> "P9101")))))
    // The filters combine as AND: P9101 is not in town 75056, so nothing matches.
    assertEquals(Seq(), ids(call(PLUVIOMETER_ALL_READ, Json.obj("queryParams" -> Json.obj("code" -> "P9101", "townCode" -> "75056")))))
  }

  @Test def listsGeoOutputAndByIds(): Unit = {
    // The code and name are sent again, since update would otherwise clear them.
    call(PLUVIOMETER_UPDATE, Json.obj("id" -> 9101, "code" -> "P9101", "name" -> "Gauge 9101", "x" -> 2.5, "y" -> 44.0, "projectionType" -> 4326))
    val geo = call(STATION_PLUVIOMETER_GEO_OUTPUT).as[JsArray].value.filter(p => (p \ "id").as[Int] == 9101)
    // The geographic output renames projectionType to projection and leaves out the unset town
    // code.
    assertEquals(Seq(Json.obj("id" -> 9101, "code" -> "P9101", "name" -> "Gauge 9101", "x" -> 2.5, "y" -> 44.0, "projection" -> 4326)), geo)
    // An unknown id such as 9999 is skipped rather than reported.
    assertEquals(Seq(9102), ids(call(STATION_PLUVIOMETER_BY_IDS_READ, Json.obj("pluviometerIds" -> Seq(9102, 9999)))))
  }

  @Test def listsCampaignsAndEvents(): Unit = {
    Service.database.withConnection { implicit c =>
      // Clears campaigns of these pluviometers left by earlier runs, then links campaigns 7 and 8
      // to 9101.
      SQL"delete from campagnes_pluviometres where codepluviometre in (9101, 9102)".execute()
      SQL"insert into campagnes_pluviometres (idcampagne, codepluviometre) values (7, 9101), (8, 9101)".execute()
    }
    val eventId = (call(PLUVIOMETRY_EVENT_INSERT, Json.obj("event" -> Json.obj("code" -> 9102, "comment" -> "leak"), "user" -> "u")) \ "eventId").as[Int]
    val all = call(PLUVIOMETER_WITH_CAMPAIGNS_AND_EVENT_ALL_READ).as[JsArray].value.filter(p => Set(9101, 9102)((p \ "id").as[Int])).sortBy(p => (p \ "id").as[Int])
    // A pluviometer with no campaigns or no events shows an empty array rather than leaving the
    // key out.
    assertEquals(Seq(
      Json.obj("id" -> 9101, "code" -> "P9101", "name" -> "Gauge 9101", "campaigns" -> Seq(7, 8), "events" -> JsArray()),
      Json.obj("id" -> 9102, "code" -> "P9102", "name" -> "Gauge 9102", "campaigns" -> JsArray(),
        "events" -> Seq(Json.obj("code" -> 9102, "id" -> eventId, "comment" -> "leak")))), all)
  }

  @Test def listsOnlyPluviometryDataTypes(): Unit = {
    Service.database.withConnection { implicit c =>
      SQL"delete from parametrage_data where id in (9101, 9102)".execute()
      // The two rows differ in projet, and only the SIP row is expected in the listing.
      SQL"""insert into parametrage_data (id, libelle, unite, projet) values (9101, 'Rain', 'mm', 'SIP'), (9102, 'Level', 'm', 'SIES')""".execute()
    }
    val types = call(PLUVIOMETER_DATA_TYPES_ALL_READ)
    assertTrue(types.as[JsArray].value.contains(Json.obj("id" -> 9101, "label" -> "Rain", "unit" -> "mm")))
    assertFalse((types \\ "id").contains(Json.toJson(9102)))
  }

  @Test def answersUnknownAndUnreadable(): Unit = {
    for (key <- Seq(PLUVIOMETER_READ, PLUVIOMETER_UPDATE, PLUVIOMETER_DELETE))
      // An id with no row answers 404 for read, update and delete alike.
      assertEquals(key, Json.obj("error" -> 404), call(key, Json.obj("id" -> 9999)))
    for (key <- Seq(PLUVIOMETER_READ, PLUVIOMETER_UPDATE, PLUVIOMETER_CREATE, PLUVIOMETER_DELETE, STATION_PLUVIOMETER_BY_IDS_READ))
      // A string id cannot be read as an Int and gives 400 for each key; for the by-ids read the
      // pluviometerIds field is missing altogether.
      assertEquals(key, Json.obj("error" -> 400), call(key, Json.obj("id" -> "x")))
    // A queryParams value that is not an object fails to read and gives 400, while leaving
    // queryParams out lists every pluviometer.
    assertEquals(Json.obj("error" -> 400), call(PLUVIOMETER_ALL_READ, Json.obj("queryParams" -> 5)))
  }
}
