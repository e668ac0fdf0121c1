// Stand-in for the maker's RabbitMQ library (fr.aquasys.rabbitmq.api): the RPC contract, its
// exchange, and a server on amqp-client that answers the operations an RPC lists.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.AMQP.BasicProperties
import com.rabbitmq.client.{Channel, ConnectionFactory, DefaultConsumer, Envelope}
import play.api.Logger
import play.api.libs.json.{JsValue, Json}

import scala.util.{Failure, Success, Try}

trait RPC {
  /** The queue name, the exchange, and each operation: its handler, routing key and reader class. */
  def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])])
}

object RoutingStore {
  val RPC_EXCHANGE = "rpc"
}

/**
 * Declares the RPC's exchange (direct) and one queue bound to every routing key, then answers each
 * request to its reply_to with its correlation_id: the handler's reply, {"error":400} for a body
 * that is not JSON, {"error":500} for a handler that throws.
 */
class RpcServer(host: String) {
  private val logger = Logger(getClass)

  def start(rpc: RPC): Channel = {
    val (queue, exchange, operations) = rpc.initRPC()
    val factory = new ConnectionFactory()
    factory.setHost(host)
    val channel = factory.newConnection().createChannel()
    channel.exchangeDeclare(exchange, "direct")
    channel.queueDeclare(queue, false, false, false, null)
    operations.foreach { case (_, routingKey, _) => channel.queueBind(queue, exchange, routingKey) }
    val handlers = operations.map { case (handler, routingKey, _) => routingKey -> handler }.toMap
    channel.basicConsume(queue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: BasicProperties, body: Array[Byte]): Unit = {
        val reply = Try(Json.parse(body)) match {
          case Failure(_) => Json.obj("error" -> 400).toString
          case Success(json) => Try(handlers(envelope.getRoutingKey)(json)).recover { case e =>
            logger.error(s"Error on ${envelope.getRoutingKey}", e)
            Json.obj("error" -> 500).toString
          }.get
        }
        val replyProperties = new BasicProperties.Builder().correlationId(properties.getCorrelationId).build()
        channel.basicPublish("", properties.getReplyTo, replyProperties, reply.getBytes("UTF-8"))
      }
    })
    channel
  }
}
