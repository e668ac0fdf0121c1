/*
 * Serves JSON requests for measures and returns each reply as a JSON string. Every method except
 * getAll first validates its input with a validator from the domain.input package. On failure it
 * logs the errors and answers {"error":400}. Otherwise it reads from or writes to the DAOs.
 */
package controllers

import javax.inject.Inject

import dao.itf.{MeasureDao, PluviometerDao}
import domain.input.MeasureInput
import domain.output.{MeasureOutput, SituationMeasureOutput}
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json}

class MeasureController @Inject()(implicit logUtil: LogUtil, pluviometerDao: PluviometerDao,
                                  measureDao: MeasureDao) {

  /**
   * The input is ignored, and every stored measure is serialised.
   */
  def getAll(value: JsValue): String =
    Json.toJson(measureDao.getAll).toString()

  def get(value: JsValue) : String = {
    value.validate(domain.input.PluviometerInput.datesValidator).fold(
      errors => {
        logUtil.error("Error validate pluviometer code : " + JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      },
      {case (id, startDate, endDate) =>
        // The gauge is looked up first, so an unknown id gives the same 400 reply as invalid input
        // rather than an empty list.
        pluviometerDao.get(id) match {
          case Some(p) =>
            // Widen the requested range to cover the whole first and last days
            val start = startDate.map(d => d.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0))
            // For example, an end of 10:15 becomes 23:59:59.999 that day, so the whole final day
            // is included; a missing date stays None.
            val end = endDate.map(d => d.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withMillisOfSecond(999))
            val measures = measureDao.get(id, start, end)
            Json.toJson(measures.map(m => MeasureOutput.toMeasureOutput(m))).toString()
          case _ =>
            logUtil.error("Pluviometer not found for code : " + id)
            Json.obj("error" -> 400).toString()
        }
      }
    )
  }

  def getLastMeasures(value: JsValue) : String = {
    value.validate(domain.input.PluviometerInput.codesValidator).fold(
      errors => {
        logUtil.error("Error validate pluviometer code : " + JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      },
      ids => {
        // Each id is looked up separately, and ids without a last measure become None.
        val results: Seq[Option[SituationMeasureOutput]] = ids.map(id => {
          this.measureDao.getLastMeasure(id) match {
            case Some(m) => Option(SituationMeasureOutput.toSituationMeasureOutput(id, m))
            case _ => None
          }
        })
        // The undefined entries are dropped, so the result can be shorter than ids.
        Json.toJson(results.filter(p => p.isDefined)).toString()
      }
    )
  }

  def update(value: JsValue) : String = {
    value.validate(MeasureInput.measureValidator).fold(
      errors => {
        logUtil.error("Error validate measure : " + JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      },
      { case (id, measure) =>
        measureDao.update(id, measure)
        // The update's result is not checked, so any valid input is answered with 200.
        Json.obj("statut" -> 200).toString()
      }
    )
  }
}
