/*
 * Answers pluviometer requests that arrive as JSON values, always returning a JSON string.
 * Handlers that need input validate it with a Play JSON Reads. On failure they log the errors and
 * return an error object with code 400. Otherwise they pass the decoded value to the injected
 * PluviometerDao and serialize its result. The remaining handlers ignore their argument and
 * serialize a DAO query directly. Update and delete look the pluviometer up first, and writes
 * report counts under update, insert and delete keys.
 */
package controllers

import javax.inject.Inject

import dao.itf.PluviometerDao
import domain.input.GetAllQueryParams
import domain.output.PluviometerOutput
import domain.input.PluviometerInput.{codeValidator, pluviometerInputReads}
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import play.api.libs.json._

class PluviometerController  @Inject()(implicit logUtil: LogUtil,
                                       pluviometerDao: PluviometerDao) {

  /**
   * readNullable makes a missing or null queryParams key decode as None rather than fail, so
   * getAll then passes None to the DAO.
   */
  val pluviometerParamsReads: Reads[Option[GetAllQueryParams]] = (JsPath \ "queryParams").readNullable[GetAllQueryParams]
  /**
   * The pluviometerIds key must be present and hold an array of integers, otherwise
   * getPluviometerByIds answers 400.
   */
  val pluviometerIdsReads: Reads[Seq[Int]] = (JsPath \ "pluviometerIds").read[Seq[Int]]

  def getAll(message: JsValue) : String = {
    message.validate[Option[GetAllQueryParams]](pluviometerParamsReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get all pluviometers :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      queryParams => {
        // DAO rows are converted to PluviometerOutput before serialization, so the JSON shape
        // follows that type rather than the DAO's.
        val pluviometersOutput = pluviometerDao.getAll(queryParams).map(pluvio => PluviometerOutput.toPluviometerOutput(pluvio))
        Json.toJson(pluviometersOutput).toString()
      }
    )
  }

  def getAllPluviometerWithGeoOutput(message: JsValue) : String = {
    Json.toJson(pluviometerDao.getAllWithGeoOutput()).toString()
  }

  def getPluviometerByIds(message: JsValue): String = {
    message.validate[Seq[Int]](pluviometerIdsReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get all hydrologicalStation :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      pluviometerIds => {
        // Unlike getAll, the DAO result for the id list is serialized as returned, with no
        // PluviometerOutput conversion.
        Json.toJson(pluviometerDao.getAll(pluviometerIds)).toString()
      }
    )
  }

  def getAllPluviometerWithCampaignsAndEvents(value : JsValue) : String = {
    Json.toJson(this.pluviometerDao.getAllPluviometerWithCampaignsAndEvents()).toString()
  }

  def get(value : JsValue) : String = {
    // Validation errors here go through ErrorUtil.getJsonError with status 400 instead of the
    // inline logging used by the other handlers.
    value.validate(codeValidator).fold(
      error => ErrorUtil.getJsonError(logUtil)(s"Error validate pluviometer code ,$error", 400),
      id => {
        val pluviometerO = pluviometerDao.get(id)
        pluviometerO match {
          case Some(pluviometer) => {
            val pluvioOutput = PluviometerOutput.toPluviometerOutput(pluviometer)
            Json.toJson(pluvioOutput).toString()
          }
          // Any result other than Some, meaning no pluviometer for the code, gives the 404 error
          // object.
          case _ => logUtil.error(s"Pluviometer not found for code : $id"); Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  def update(value : JsValue) : String = {
    value.validate(pluviometerInputReads).fold(
      error => {
        logUtil.error("Error validate pluviometer : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      pluviometer => {
        // The existence check comes first so an unknown id answers 404 without calling update.
        pluviometerDao.get(pluviometer.id) match {
          case Some(_) => {
            logUtil.info("Pluviometry : update pluviometer with code : " + pluviometer.id)
            val resultUpdate = pluviometerDao.update(pluviometer)
            // If the DAO reports 1, the reply is {"update":1,"insert":0,"delete":0}.
            Json.obj("update" -> resultUpdate, "insert" -> 0, "delete" -> 0).toString()
          }
          case _ => logUtil.error("Pluviometer not found for code : " + pluviometer.id)
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  def create(value : JsValue) : String = {
    value.validate(pluviometerInputReads).fold(
      error => {
        logUtil.error("Error validate pluviometer : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      pluviometer => {
        // create yields a pair of the insert result and the new id, and both are echoed back.
        val (resultInsert, id) = pluviometerDao.create(pluviometer)
        logUtil.debug("Pluviometry : insert pluviometer with code : " + id)
        Json.obj("update" -> 0, "insert" -> resultInsert, "delete" -> 0, "id" -> id).toString()
      }
    )
  }

  def delete(value : JsValue) : String = {
    value.validate(codeValidator).fold(
      error => {
        logUtil.error("Error validate pluviometer code : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      id => {
        // As in update, a missing code answers 404 before any delete is attempted.
        pluviometerDao.get(id) match {
          case Some(_) => {
            logUtil.info("Pluviometry : delete pluviometer with code : " + id)
            val resultDelete = pluviometerDao.delete(id)
            Json.obj("update" -> 0, "insert" -> 0, "delete" -> resultDelete).toString()
          }
          case _ => logUtil.error("Pluviometer not found for code : " + id)
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  def getPluviometryDataTypes(message: JsValue): String = {
    Json.toJson(pluviometerDao.getPluviometryDataTypes()).toString()
  }
}
