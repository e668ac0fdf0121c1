import anorm._
import com.rabbitmq.client.{Channel, ConnectionFactory}
import controllers.MainController
import play.api.db.Database
import play.api.libs.json.{JsValue, Json}

/**
 * The service started as Main starts it, once for every test: its operations by routing key, and
 * its database for the data a test writes.
 */
object Service {
  lazy val application = Main.start()
  lazy val database: Database = application.injector.instanceOf[Database]
  private lazy val handlers = application.injector.instanceOf[MainController].initRPC()._3.map {
    case (handler, routingKey, _) => routingKey -> handler
  }.toMap

  /** A channel of its own on the service's RabbitMQ. */
  def channel(): Channel = {
    val factory = new ConnectionFactory()
    factory.setHost(application.configuration.get[String]("rabbitmq.host"))
    factory.newConnection().createChannel()
  }

  def call(routingKey: String, request: JsValue = Json.obj()): JsValue = Json.parse(handlers(routingKey)(request))

  /** Removes what earlier runs left of these pluviometers, then creates each one with its code. */
  def pluviometers(codes: (Int, Option[String])*): Unit = database.withConnection { implicit c =>
    codes.foreach { case (id, code) =>
      SQL"drop table if exists pluvio_#$id".execute()
      SQL"delete from pluviometres where codepluviometre=$id".execute()
      SQL"delete from evenements_pluviometres where codepluviometre=$id".execute()
      SQL"delete from pluviometre_normales where codepluviometre=$id".execute()
      SQL"insert into pluviometres (codepluviometre, nom, identifiant) values ($id, ${s"Gauge $id"}, $code)".execute()
    }
  }

  /** Creates pluvio_<id> as README.md shows it, with one rain value at each timestamp. */
  def measures(id: Int, rains: (String, Double)*): Unit = database.withConnection { implicit c =>
    SQL"""create table pluvio_#$id (datecreation timestamp, heure timestamp, pluie double precision,
      pluieefficace double precision, etp double precision, valeur1 double precision, valeur2 double precision,
      valeur3 double precision, continuite integer, modeobtention varchar, precision double precision, validite varchar)""".execute()
    rains.foreach { case (timestamp, rain) =>
      SQL"insert into pluvio_#$id (datecreation, heure, pluie) values ($timestamp::timestamp, $timestamp::timestamp, $rain)".execute()
    }
  }
}
