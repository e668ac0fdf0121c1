// Stand-in for the maker's RabbitMQ library (fr.aquasys.rabbitmq.util): logging to the Play logger
// and the JSON error reply.
package fr.aquasys.rabbitmq.util

import play.api.Logger
import play.api.libs.json.Json

class LogUtil {
  private val logger = Logger("application")

  def info(message: String): Unit = logger.info(message)

  def debug(message: String): Unit = logger.debug(message)

  def error(message: String): Unit = logger.error(message)
}

object ErrorUtil {
  /** Logs the message and returns {"error": code}. */
  def getJsonError(logUtil: LogUtil)(message: String, code: Int): String = {
    logUtil.error(message)
    Json.obj("error" -> code).toString
  }
}
