/*
 * Answers JSON messages about pluviometer thresholds with JSON strings. A pluviometer id is first
 * looked up through the pluviometer DAO to get its station code, and thresholds are then read or
 * replaced by that code under the "pluviometry" type. Failures are logged and returned as an
 * object holding an HTTP-like error number: 400 for unreadable input, 404 for an unknown
 * pluviometer.
 */
package controllers

import javax.inject.Inject

import dao.itf.PluviometerDao
import fr.aquasys.daeau.station.itf.StationThresholdDao
import fr.aquasys.daeau.station.threshold.StationThreshold
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil._
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsError, JsPath, JsValue, Json, _}

class ThresholdController @Inject() (implicit logUtil: LogUtil,
                                     pluviometerDao: PluviometerDao,
                                     stationThresholdDao: StationThresholdDao) {
  def getPluviometerThreshold (message: JsValue): String = {
    // A validation failure is logged with its JSON-formatted errors and answered with error 400
    // rather than thrown.
    message.validate[Int](idReads).fold(
      error => {
        logUtil.error("Can't validate id for having pluviometer threshold :\n" + JsError.toJson(error).toString())

        Json.obj("error" -> 400).toString()
      },
      id => {
        pluviometerDao.get(id) match {
          // A pluviometer without a code yields an empty JSON array here, not an error; the update
          // path answers 404 for the same case.
          case Some(pluvio) => pluvio.code match {
            case Some(code) =>
              Json.toJson(stationThresholdDao.get(code, "pluviometry")).toString
            case None => Json.toJson(Seq.empty[StationThreshold]).toString
          }
          case None =>
            logUtil.error("Can't find pluviometer with id :\n" + id)
            Json.obj("error" -> 404).toString
        }
      }
    )
  }

  def getPluviometerThresholds (message: JsValue): String = {
    // The message is ignored, and every pluviometry threshold is returned whatever its station.
    Json.toJson(stationThresholdDao.getAllStationThresholds("pluviometry")).toString
  }

  /**
   * Expects an object such as {"id": 5, "thresholds": [...]}; both keys are required, so a missing
   * one fails validation and leads to the 400 reply.
   */
  val thresholdInputRead: Reads[(Int, Seq[StationThreshold])] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "thresholds").read[Seq[StationThreshold]]
  ).tupled

  /**
    * Update thresholds
    * @param message : needs pluviometer id and thresholds
    * @return count of updated, inserted and deleted thresholds
    */
  def updatePluviometerThresholds (message: JsValue): String = {
    message.validate(thresholdInputRead).fold(
      error => {
        logUtil.error("Can't validate id for having pluviometer threshold :\n" + JsError.toJson(error).toString())

        Json.obj("error" -> 400).toString()
      },
      read => {
        val (id, thresholds) = read
        pluviometerDao.get(id) match {
          case Some(pluvio) => pluvio.code match {
            case Some(code) =>
              // Only the update count comes from the DAO; insert and delete are reported as a
              // constant 0.
              Json.obj(
                "update" -> stationThresholdDao.update(code, "pluviometry", thresholds),
                "insert" -> 0,
                "delete" -> 0
              ).toString()
            case None =>
              logUtil.error("Can't find code for pluviometer : " + id)
              Json.obj("error" -> 404).toString()
          }
          case None =>
            logUtil.error("Can't find pluviometer with id : " + id)
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }
}
