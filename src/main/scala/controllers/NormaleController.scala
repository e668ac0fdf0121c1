package controllers

import javax.inject.Inject

import dao.itf.{NormaleDao, PluviometerDao}
import domain.input.{NormaleInput, PluviometerInput}
import domain.output.NormaleOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._

/**
  * Controller for precipitation normals
  * @param logUtil Util to send log
  */
class NormaleController @Inject() (implicit logUtil: LogUtil,
                                   pluviometerDao: PluviometerDao,
                                   normaleDao : NormaleDao){

  /**
    * Get normales for a pluviometer
    * @param value Request received as Json
    * @return Result as Json
    */
  def get(value: JsValue) : String = {
    value.validate(PluviometerInput.codeValidator).fold(
      valid = { code =>
        val seq = normaleDao.get(code)
        // A null result from the DAO is reported as error 400, while an empty list is still
        // returned as a JSON array.
        if(seq != null){
          val normaleOutput = seq.map(NormaleOutput.toNormaleOutput)
          Json.toJson(normaleOutput).toString()
        } else{
          logUtil.error("Error on request")
          Json.obj("error" -> 400).toString()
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
    * Update or create normales for a pluviometer
    * @param value Request received as Json
    * @return Result as Json
    */
  def update(value : JsValue) : String = {
    value.validate(NormaleInput.normalesValidator).fold(
      valid = { normalesInput =>
        val seq = normaleDao.get(normalesInput._1)
        if(seq != null){
          // Months are checked against the list read once before this loop, so two entries for the
          // same new month in one request are both added.
          normalesInput._2.foreach(normale => {
            // A month already stored for the pluviometer is updated and any other month is added.
            seq.find(i => i.month == normale.month) match {
              case Some(_) => normaleDao.update(normale)
              case None => normaleDao.add(normale)
            }
          })

          Json.obj("statut" -> 200).toString()
        } else {
          Json.obj("error" -> 400).toString()
        }
      },
      invalid = {
        error =>
          logUtil.error("Error validate pluviometer code : " + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
      }
    )
  }
}
