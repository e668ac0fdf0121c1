package fr.aquasys.daeau.pluviometry.itf

import fr.aquasys.daeau.pluviometry.model.PluviometryEvent

trait PluviometryEventDao {
  def get(stationId: Int, eventId: Int): Option[PluviometryEvent]

  def getAllByStation(stationId: Int): Seq[PluviometryEvent]

  def getAll: Seq[PluviometryEvent]

  /** Stores the event for its pluviometer; returns the new event id. */
  def insert(event: PluviometryEvent, user: String): Int

  def update(event: PluviometryEvent, id: Int, user: String): Int

  /** Returns the deleted row count. */
  def delete(eventId: Int, stationId: Int): Int
}
