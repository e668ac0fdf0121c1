/*
 * Declares the pluviometry RPC service as a routing table. It pairs each handler method from six
 * injected controllers with a routing key and, optionally, the runtime class of a JSON reader.
 * Each handler takes a JsValue and returns a String. initRPC returns this table together with the
 * pluviometry RPC name and the shared RPC exchange from RoutingStore.
 */
package controllers

import javax.inject.{Inject, Singleton}

import domain.input.PluviometerInput
import fr.aquasys.daeau.pluviometry.domain.input.PluviometryEventInput.{eventAndIdRead, eventIdAndStationIdRead, eventRead}
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import fr.aquasys.rabbitmq.api.{RPC, RoutingStore}
import fr.aquasys.utils.CommonReadUtil.idReads
import fr.aquasys.utils.EventUtil.eventIdAndStationIdAndEmailRead
import play.api.libs.json.JsValue

/**
 * Singleton, so the injector builds only one instance. The six controllers are
 * constructor-injected and declared implicit, which also makes them implicit values inside the
 * class body.
 */
@Singleton
class MainController @Inject() (implicit pluviometerController: PluviometerController, eventController: EventController,
                                measureController: MeasureController, normaleController: NormaleController,
                                situationController: SituationController, thresholdController: ThresholdController) extends RPC{

  /**
   * Builds a tuple of (PLUVIOMETRY_RPC, RPC_EXCHANGE, entries). Each entry is (handler, routing
   * key, optional reader class), and the controller methods are eta-expanded to JsValue => String.
   * The third element is the getClass of a reader or validator object, meaning the class of that
   * object rather than the type it parses. It is None where no reader is named. Several keys can
   * share a reader: PLUVIOMETER_READ, PLUVIOMETER_DELETE, PLUVIOMETER_MEASURE_READ and others all
   * use PluviometerInput.codeValidator. Create and update both use pluviometerInputReads. To add a
   * route, append a triple whose handler has the JsValue => String shape.
   */
  override def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])]) = {

    (PLUVIOMETRY_RPC, RoutingStore.RPC_EXCHANGE, Seq(
      (pluviometerController.getAll, PLUVIOMETER_ALL_READ,         Some(pluviometerController.pluviometerParamsReads.getClass)),
      (pluviometerController.getAllPluviometerWithGeoOutput, STATION_PLUVIOMETER_GEO_OUTPUT,        None),
      (pluviometerController.getPluviometerByIds, STATION_PLUVIOMETER_BY_IDS_READ, Some(pluviometerController.pluviometerIdsReads.getClass)),
      (pluviometerController.getAllPluviometerWithCampaignsAndEvents, PLUVIOMETER_WITH_CAMPAIGNS_AND_EVENT_ALL_READ, None),
      (pluviometerController.get, PLUVIOMETER_READ,            Some(PluviometerInput.codeValidator.getClass)),
      (pluviometerController.update, PLUVIOMETER_UPDATE,          Some(PluviometerInput.pluviometerInputReads.getClass)),
      (pluviometerController.create, PLUVIOMETER_CREATE,          Some(PluviometerInput.pluviometerInputReads.getClass)),
      (pluviometerController.delete, PLUVIOMETER_DELETE,          Some(PluviometerInput.codeValidator.getClass)),
      (pluviometerController.getPluviometryDataTypes, PLUVIOMETER_DATA_TYPES_ALL_READ, None),
      (eventController.get, PLUVIOMETRY_EVENT_READ,        Some(eventIdAndStationIdRead.getClass)),
      (eventController.getAllByStation, PLUVIOMETRY_EVENT_BY_STATION_READ,       Some(PluviometerInput.codeValidator.getClass)),
      (eventController.getAll, PLUVIOMETRY_EVENT_ALL_READ,     None),
      (eventController.insert, PLUVIOMETRY_EVENT_INSERT,       Some(eventRead.getClass)),
      (eventController.update, PLUVIOMETRY_EVENT_UPDATE,       Some(eventAndIdRead.getClass)),
      (eventController.delete, PLUVIOMETRY_EVENT_DELETE,       Some(eventIdAndStationIdRead.getClass)),
      (eventController.sendByMail, PLUVIOMETRY_EVENT_SEND_BY_MAIL,  Some(eventIdAndStationIdAndEmailRead.getClass)),
      (measureController.getAll, PLUVIOMETER_MEASURE_ALL_READ,         None),
      (measureController.get, PLUVIOMETER_MEASURE_READ,             Some(PluviometerInput.codeValidator.getClass)),
      (measureController.getLastMeasures, PLUVIOMETER_LAST_MEASURE_READ,        Some(PluviometerInput.codesValidator.getClass)),
      (measureController.update, PLUVIOMETER_MEASURE_UPDATE,          Some(domain.input.MeasureInput.measureValidator.getClass)),
      (normaleController.get, PLUVIOMETER_NORMALE_READ,            Some(PluviometerInput.codeValidator.getClass)),
      (normaleController.update, PLUVIOMETER_NORMALE_UPDATE,         Some(domain.input.NormaleInput.normalesValidator.getClass)),
      (situationController.get, PLUVIOMETER_FOLLOWUP_ALL_READ,      Some(PluviometerInput.codeValidator.getClass)),
      (situationController.getKeyFigures, PLUVIOMETRY_KEYFIGURE_ALL_READ,        None),
      (thresholdController.getPluviometerThreshold, PLUVIOMETER_THRESHOLD_READ, Some(idReads.getClass)),
      (thresholdController.getPluviometerThresholds, PLUVIOMETER_THRESHOLD_ALL_READ, None),
      (thresholdController.updatePluviometerThresholds, PLUVIOMETER_THRESHOLD_UPDATE, Some(thresholdController.thresholdInputRead.getClass))
    ))
  }
}
