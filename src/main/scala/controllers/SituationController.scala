package controllers

import javax.inject.Inject

import dao.itf.{PluviometerDao, SituationDao}
import domain.input.PluviometerInput
import domain.output.PluviometerMeasureSituationOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._

/**
  * Situation controller
  * @param logUtil Util to send log
  */
class SituationController @Inject() ( implicit logUtil: LogUtil,
                                      pluviometerDao: PluviometerDao,
                                      situationDao : SituationDao){
  /**
    * Get situation for a pluviometer
    * @param value Request received
    * @return Result
    */
  def get(value: JsValue) : String = {
    value.validate(PluviometerInput.codeValidator).fold(
      valid = { id =>
        // The pluviometer must exist before its follow-up is read, so an unknown code yields error
        // 400 and no follow-up query.
        pluviometerDao.get(id) match {
          case Some(_) =>
            val followUp: Seq[PluviometerMeasureSituationOutput] = situationDao.getFollowUp(id);
            Json.toJson(followUp).toString()
          case _ =>
            logUtil.error("Pluviometer not found for code : " + id)
            Json.obj("error" -> 400).toString();
        }
      },
      invalid = {
        error =>
          logUtil.error("Error validate pluviometer code : " + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
      }
    )
  }

  /**
    * Get data key figure
    * @param value Request
    * @return Result
    */
  def getKeyFigures(value: JsValue) : String = {
    // The request value is neither validated nor used, and the call takes no pluviometer code.
    val result = situationDao.getKeyFigures();
    Json.toJson(result).toString()
  }
}
