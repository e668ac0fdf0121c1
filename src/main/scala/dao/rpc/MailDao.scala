/*
 * Publishes event notifications as JSON text messages to a RabbitMQ queue. The connection and
 * channel are opened lazily on the first send and then reused for every later one.
 */
package dao.rpc

import javax.inject.{Inject, Singleton}

import com.rabbitmq.client.{Channel, ConnectionFactory, MessageProperties}
import fr.aquasys.daeau.administration.itf.SieauParameter
import fr.aquasys.daeau.pluviometry.model.PluviometryEvent
import model.Pluviometer
import play.api.Configuration
import play.api.libs.json.Json

/**
 * Hands mails to the mail service: one JSON message per address on its durable queue.
 */
@Singleton
class MailDao @Inject()(configuration: Configuration) {

  private lazy val channel: Channel = {
    val factory = new ConnectionFactory()
    factory.setHost(configuration.get[String]("rabbitmq.host"))
    val channel = factory.newConnection().createChannel()
    // Declared durable, non-exclusive and not auto-deleted, so the queue outlives a broker
    // restart; any other declaration of this queue must use the same flags or RabbitMQ rejects it.
    channel.queueDeclare(MailDao.MAIL_QUEUE, true, false, false, null)
    channel
  }

  def sendMail(address: String, event: PluviometryEvent, pluviometer: Pluviometer, parameters: Seq[SieauParameter]): Unit = {
    // Each optional field becomes a labelled line only when present; flatten drops the absent
    // ones, so an event with only the comment "funnel blocked" gives the single line "Comment :
    // funnel blocked".
    val content = Seq(event.date.map("Date : " + _), event.eventType.map("Type : " + _), event.comment.map("Comment : " + _))
    val mail = Json.obj(
      "to" -> address,
      "subject" -> s"Event ${event.id.getOrElse("")} on pluviometer ${pluviometer.name.getOrElse(pluviometer.id.toString)}",
      "content" -> content.flatten.mkString("\n"),
      "parameters" -> parameters)
    // The empty exchange name is the default exchange, which routes straight to the queue named by
    // the routing key; persistent delivery keeps the message on disk.
    channel.basicPublish("", MailDao.MAIL_QUEUE, MessageProperties.PERSISTENT_TEXT_PLAIN, mail.toString.getBytes("UTF-8"))
  }
}

object MailDao {
  val MAIL_QUEUE = "mail.send"
}
