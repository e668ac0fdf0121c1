import controllers.MainController
import fr.aquasys.rabbitmq.api.RpcServer
import play.api.Application
import play.api.inject.guice.GuiceApplicationBuilder

object Main {
  /** Builds the application and serves the operations of MainController over RabbitMQ. */
  def start(): Application = {
    val application = new GuiceApplicationBuilder().build()
    new RpcServer(application.configuration.get[String]("rabbitmq.host"))
      .start(application.injector.instanceOf[MainController])
    application
  }

  def main(args: Array[String]): Unit = {
    start()
    Thread.currentThread().join()
  }
}
