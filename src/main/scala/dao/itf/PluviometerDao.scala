package dao.itf

import domain.input.{GetAllQueryParams, PluviometerInput}
import domain.output.{PluviometerGeoOutput, PluviometerWithCampaignsAndEventsOutput}
import model.{Pluviometer, PluviometerDataType}

trait PluviometerDao {
  def getAll(): Seq[Pluviometer]

  /** Only the pluviometers matching every given filter; None lists them all. */
  def getAll(queryParams: Option[GetAllQueryParams]): Seq[Pluviometer]

  def getAll(ids: Seq[Int]): Seq[Pluviometer]

  def getAllWithGeoOutput(): Seq[PluviometerGeoOutput]

  def getAllPluviometerWithCampaignsAndEvents(): Seq[PluviometerWithCampaignsAndEventsOutput]

  def get(id: Int): Option[Pluviometer]

  def update(pluviometerInput: PluviometerInput): Int

  /** Returns the inserted row count and the new pluviometer's id. */
  def create(pluviometerInput: PluviometerInput): (Int, Int)

  def delete(id: Int): Int

  def getPluviometryDataTypes(): Seq[PluviometerDataType]
}
