/*
 * Serves JSON requests about pluviometry events, returning each answer as a JSON string rather
 * than an HTTP result. Each method but getAll validates the incoming JsValue with a Reads, then
 * calls the event DAO. Failures go in the body: {"error":400} when validation fails, with the
 * validation errors logged, and {"error":404} when an event or pluviometer is absent. sendByMail
 * also uses the pluviometer, parameter and mail DAOs; the injected DAOs are the only shared state.
 */
package controllers

import javax.inject.Inject

import dao.rpc.MailDao
import dao.itf.PluviometerDao
import domain.input.PluviometerInput
import fr.aquasys.daeau.pluviometry.domain.input.PluviometryEventInput
import fr.aquasys.daeau.pluviometry.itf.PluviometryEventDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.EventUtil
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import play.api.libs.json.{JsError, JsValue, Json}

/**
 * The leading implicit makes every parameter in this list implicit, not only logUtil.
 */
class EventController @Inject() (
  implicit logUtil: LogUtil,
  pluviometryEventDao: PluviometryEventDao,
  pluviometerDao: PluviometerDao,
  sieauParametersDao: SieauParametersDao,
  mailDao: MailDao) {

  def get(value: JsValue): String = {
    // The reader yields (eventId, stationId), but the DAO lookup takes the station first, so the
    // pair is swapped here.
    value.validate(PluviometryEventInput.eventIdAndStationIdRead).fold(
      valid = { case (eventId, stationId) =>
        pluviometryEventDao.get(stationId, eventId) match {
          case Some(event) =>
            Json.toJson(event).toString
          case _ =>
            Json.obj("error" -> 404).toString
        }
      },
      invalid = { error =>
        logUtil.error("Error validate Json to get event :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      }
    )
  }

  def getAllByStation(value: JsValue): String = {
    value.validate(PluviometerInput.codeValidator).fold(
      valid = { id =>
        Json.toJson(pluviometryEventDao.getAllByStation(id)).toString
      },
      invalid = { error =>
        logUtil.error("Error validate Json to get all event by station :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      }
    )
  }

  /**
   * The argument is ignored, and no validation or error path exists, so this always serializes the
   * whole event list.
   */
  def getAll(value: JsValue): String = {
    Json.toJson(pluviometryEventDao.getAll).toString
  }

  def insert(value: JsValue): String = {
    value.validate(PluviometryEventInput.eventRead).fold(
      valid = {case (event, user) =>
        // The identifier the DAO returns is sent back under "eventId".
        val id = pluviometryEventDao.insert(event, user)
        logUtil.info("Insert new event for piezometer : " + event.code)
        Json.obj("eventId" -> id).toString
      },
      invalid = { error =>
        logUtil.error("Error validate Json to add Event :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      }
    )
  }

  def update(value: JsValue): String = {
    value.validate(PluviometryEventInput.eventAndIdRead).fold(
      valid = { case (event, id, user) =>
          // event.code serves as the station key; checking existence first means the DAO update
          // runs only for an event already stored, otherwise a 404 is returned.
          pluviometryEventDao.get(event.code, id) match {
            case Some(_) =>
              pluviometryEventDao.update(event, id, user)
              logUtil.info("Update event " + id.toString + " for pluviometer " + event.code)
              Json.obj("success" -> 200).toString
            case None =>
              logUtil.error("Event " + id.toString + " not found for pluviometer " + event.code)
              Json.obj("error" -> 404).toString
          }
      },
      invalid = { error =>
        logUtil.error("Error validate Json to update Event :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      }
    )
  }

  def delete(value: JsValue): String = {
    value.validate(PluviometryEventInput.eventIdAndStationIdRead).fold(
      valid = { case (eventId, stationId) =>
        // The response mimics a change-count object: update and insert are fixed at 0, and delete
        // carries whatever the DAO returns. Unlike get, the DAO here takes eventId before
        // stationId.
        Json.obj("update" -> 0,
          "insert" -> 0,
          "delete" -> pluviometryEventDao.delete(eventId, stationId)).toString
      },
      invalid = { error =>
        logUtil.error("Error validate Json to delete Event :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      }
    )
  }

  def sendByMail(value: JsValue): String = {
    value.validate(EventUtil.eventIdAndStationIdAndEmailRead).fold(
      valid = { case(eventId, stationId, emails) =>
        pluviometryEventDao.get(stationId, eventId) match {
          case Some(event) =>
            pluviometerDao.get(stationId) match {
              case Some(pluviometer) =>
                // The parameters are fetched once and shared by every mail; an empty email list
                // sends nothing yet still answers success 200.
                val parameters = sieauParametersDao.getAll
                // One sendMail call per address, in list order.
                emails.foreach(mailDao.sendMail(_, event, pluviometer, parameters))
                Json.obj("success" -> 200).toString
              case _ =>
                logUtil.debug("Error pluvio: " + stationId + " not found")
                Json.obj("error" -> 404).toString
            }
          case _ =>
            logUtil.debug("Error event: " + eventId + " not found for pluvio: " + stationId)
            Json.obj("error" -> 404).toString
        }
      },
      invalid = { error =>
        logUtil.error("Error validate Json to send Event by mail :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      }
    )  }

}
