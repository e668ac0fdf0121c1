/*
 * Exercises the event operations end to end through Service.call, which hands a JSON request to
 * the handler registered for a routing key and parses its reply. The class body reseeds
 * pluviometer 9201 with code E9201 and 9202 with no code each time JUnit creates an instance, so
 * every test starts with no events for them. The tests cover insert and read, listings, update,
 * delete counts, mails queued on RabbitMQ, and the 404 and 400 replies.
 */
import Service.call
import anorm._
import dao.rpc.MailDao
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import org.junit.Assert.{assertEquals, assertNull, assertTrue}
import org.junit.Test
import play.api.libs.json.{JsArray, JsValue, Json}

class EventJobsTest {
  Service.pluviometers(9201 -> Some("E9201"), 9202 -> None)

  /**
   * Inserts an event holding only a code and a comment, as user tester, and returns the eventId
   * field of the reply.
   */
  private def insert(code: Int, comment: String): Int =
    (call(PLUVIOMETRY_EVENT_INSERT, Json.obj("event" -> Json.obj("code" -> code, "comment" -> comment), "user" -> "tester")) \ "eventId").as[Int]

  private def read(eventId: Int, stationId: Int): JsValue = call(PLUVIOMETRY_EVENT_READ, Json.obj("eventId" -> eventId, "stationId" -> stationId))

  @Test def insertsThenReads(): Unit = {
    val request = Json.obj("code" -> 9201, "date" -> "2024-05-01T10:00:00.000Z", "eventType" -> "maintenance", "comment" -> "cleaned")
    val eventId = (call(PLUVIOMETRY_EVENT_INSERT, Json.obj("event" -> request, "user" -> "tester")) \ "eventId").as[Int]
    // The reply must equal the request plus the assigned id, so the date comes back in the same
    // millisecond UTC form it was sent in; the same id asked under 9202 gives 404 because reads
    // match on both station and event.
    assertEquals(request + ("id" -> Json.toJson(eventId)), read(eventId, 9201))
    assertEquals(Json.obj("error" -> 404), read(eventId, 9202))
  }

  @Test def listsByStationAndAll(): Unit = {
    val first = insert(9201, "first")
    val second = insert(9202, "second")
    assertEquals(Seq(Json.obj("code" -> 9202, "id" -> second, "comment" -> "second")),
      call(PLUVIOMETRY_EVENT_BY_STATION_READ, Json.obj("id" -> 9202)).as[JsArray].value)
    // The recursive lookup gathers the id of every event in the store, which may include rows from
    // other tests, so only membership is checked.
    val all = (call(PLUVIOMETRY_EVENT_ALL_READ) \\ "id").map(_.as[Int])
    assertTrue(all.contains(first) && all.contains(second))
  }

  @Test def updatesStoredEvent(): Unit = {
    val eventId = insert(9201, "before")
    val changed = Json.obj("code" -> 9201, "eventType" -> "repair", "comment" -> "after")
    assertEquals(Json.obj("success" -> 200), call(PLUVIOMETRY_EVENT_UPDATE, Json.obj("event" -> changed, "id" -> eventId, "user" -> "u")))
    // Fields left out of the update are stored as null, so the read returns exactly the sent event
    // plus its id.
    assertEquals(changed + ("id" -> Json.toJson(eventId)), read(eventId, 9201))
    // The event belongs to 9201: under another station it is unknown.
    val elsewhere = Json.obj("event" -> Json.obj("code" -> 9202), "id" -> eventId, "user" -> "u")
    assertEquals(Json.obj("error" -> 404), call(PLUVIOMETRY_EVENT_UPDATE, elsewhere))
  }

  @Test def deletesAndCounts(): Unit = {
    val eventId = insert(9202, "gone")
    val request = Json.obj("eventId" -> eventId, "stationId" -> 9202)
    // Delete replies with counts; the second call removes nothing and still answers with a delete
    // count of 0 rather than an error.
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), call(PLUVIOMETRY_EVENT_DELETE, request))
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 0), call(PLUVIOMETRY_EVENT_DELETE, request))
    assertEquals(Json.obj("error" -> 404), read(eventId, 9202))
  }

  @Test def sendsOneMailPerAddress(): Unit = {
    val channel = Service.channel()
    // Declares the queue with MailDao's flags so the purge works before the service has sent
    // anything, then purges it so only this test's messages are counted.
    channel.queueDeclare(MailDao.MAIL_QUEUE, true, false, false, null)
    channel.queuePurge(MailDao.MAIL_QUEUE)
    Service.database.withConnection { implicit c =>
      // Makes sure a known parameter row exists so the mail's parameters array can be checked
      // below.
      SQL"insert into parametres_sieau (nom, valeur) values ('mail.sender', 'gauges@example.org') on conflict do nothing".execute()
    }
    val eventId = insert(9201, "funnel blocked")
    val request = Json.obj("eventId" -> eventId, "stationId" -> 9201)
    assertEquals(Json.obj("success" -> 200), call(PLUVIOMETRY_EVENT_SEND_BY_MAIL, request + ("emails" -> Json.toJson(Seq("a@example.org", "b@example.org")))))
    // An empty address list still answers success but publishes nothing, so the queue should hold
    // exactly two messages.
    assertEquals(Json.obj("success" -> 200), call(PLUVIOMETRY_EVENT_SEND_BY_MAIL, request + ("emails" -> JsArray())))
    // basicGet with automatic acknowledgement takes the messages off the queue in publish order,
    // and the following null shows nothing else was queued.
    val mails = Seq.fill(2)(Json.parse(channel.basicGet(MailDao.MAIL_QUEUE, true).getBody))
    assertNull(channel.basicGet(MailDao.MAIL_QUEUE, true))
    assertEquals(Seq("a@example.org", "b@example.org"), mails.map(m => (m \ "to").as[String]))
    // The subject uses the pluviometer's name, Gauge 9201, as Service.pluviometers stored it, not
    // its code E9201.
    assertTrue((mails.head \ "subject").as[String].contains("Gauge 9201"))
    // The content is only the comment line because the event has no date or type.
    assertEquals("Comment : funnel blocked", (mails.head \ "content").as[String])
    assertTrue((mails.head \ "parameters").as[JsArray].value.contains(Json.obj("name" -> "mail.sender", "value" -> "gauges@example.org")))
  }

  @Test def answersMissingAndUnreadable(): Unit = {
    val eventId = insert(9201, "kept")
    val mail = Json.obj("emails" -> Seq("a@example.org"))
    // Mailing an event asked for under the wrong station answers 404.
    assertEquals(Json.obj("error" -> 404), call(PLUVIOMETRY_EVENT_SEND_BY_MAIL, mail ++ Json.obj("eventId" -> eventId, "stationId" -> 9202)))
    // With the pluviometer row removed while its event remains, the mail step cannot find the
    // pluviometer, and that also answers 404.
    Service.database.withConnection { implicit c => SQL"delete from pluviometres where codepluviometre=9201".execute() }
    assertEquals(Json.obj("error" -> 404), call(PLUVIOMETRY_EVENT_SEND_BY_MAIL, mail ++ Json.obj("eventId" -> eventId, "stationId" -> 9201)))
    for (key <- Seq(PLUVIOMETRY_EVENT_READ, PLUVIOMETRY_EVENT_BY_STATION_READ, PLUVIOMETRY_EVENT_INSERT, PLUVIOMETRY_EVENT_UPDATE,
      PLUVIOMETRY_EVENT_DELETE, PLUVIOMETRY_EVENT_SEND_BY_MAIL))
      // A body holding only an event without a code, and none of the expected ids, cannot be read
      // for any of these keys and gives 400; the key serves as the assertion message.
      assertEquals(key, Json.obj("error" -> 400), call(key, Json.obj("event" -> Json.obj("comment" -> "no code"))))
  }
}
