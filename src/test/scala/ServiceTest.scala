/*
 * Exercises the running service end to end over RabbitMQ by publishing JSON requests to the RPC
 * exchange and reading the answers back from a reply queue, as an outside caller would. Each
 * request names this test's reply queue and its own correlation id, then waits for the answer. One
 * test checks a normal pluviometer read. The other checks that a body that is not JSON, a failing
 * handler and an unknown id each give an error reply, and that the service still answers after the
 * first two.
 */
import com.rabbitmq.client.AMQP.BasicProperties
import fr.aquasys.rabbitmq.api.RoutingStore
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import org.junit.Assert.assertEquals
import org.junit.Test
import play.api.libs.json.Json

/** The started service, reached over RabbitMQ as a caller reaches it. */
class ServiceTest {
  private val channel = Service.channel()
  /**
   * queueDeclare() with no arguments creates a server-named, exclusive, auto-delete queue. JUnit
   * builds one instance per test method, so each test gets a queue of its own.
   */
  private val replies = channel.queueDeclare().getQueue

  private def request(routingKey: String, body: String, correlationId: String): String = {
    val properties = new BasicProperties.Builder().replyTo(replies).correlationId(correlationId).build()
    channel.basicPublish(RoutingStore.RPC_EXCHANGE, routingKey, properties, body.getBytes("UTF-8"))
    // The loop polls every 50 ms for at most 10 s. If nothing arrives, reply stays null and the
    // next line throws, which fails the test.
    val deadline = System.currentTimeMillis() + 10000
    var reply = channel.basicGet(replies, true)
    while (reply == null && System.currentTimeMillis() < deadline) {
      Thread.sleep(50)
      reply = channel.basicGet(replies, true)
    }
    // All requests of one test share this queue, so a mismatched id shows that an earlier or stray
    // reply was picked up.
    assertEquals(correlationId, reply.getProps.getCorrelationId)
    new String(reply.getBody, "UTF-8")
  }

  @Test def answersRequestOnItsReplyQueue(): Unit = {
    Service.pluviometers(9001 -> Some("RPC1"))
    val reply = Json.parse(request(PLUVIOMETER_READ, """{"id":9001}""", "read-9001"))
    assertEquals(Json.obj("id" -> 9001, "name" -> "Gauge 9001", "code" -> "RPC1"), reply)
  }

  @Test def answersErrorsAndGoesOn(): Unit = {
    Service.pluviometers(9002 -> None)
    assertEquals("""{"error":400}""", request(PLUVIOMETER_READ, "not json", "bad-body"))
    // The follow-up of a pluviometer without a measure table fails in its query.
    assertEquals("""{"error":500}""", request(PLUVIOMETER_FOLLOWUP_ALL_READ, """{"id":9002}""", "throws"))
    // Id 9003 was never seeded. Its 404, sent after the two errors, shows the consumer is still
    // answering.
    assertEquals("""{"error":404}""", request(PLUVIOMETER_READ, """{"id":9003}""", "after"))
  }
}
