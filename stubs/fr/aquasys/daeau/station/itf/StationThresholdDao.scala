// Stand-in for the maker's station library (fr.aquasys.daeau.station): the threshold store.
package fr.aquasys.daeau.station.itf

import fr.aquasys.daeau.station.threshold.StationThreshold

trait StationThresholdDao {
  def get(code: String, stationType: String): Seq[StationThreshold]

  def getAllStationThresholds(stationType: String): Seq[StationThreshold]

  /** Replaces the thresholds of that station and type; returns how many were written. */
  def update(code: String, stationType: String, thresholds: Seq[StationThreshold]): Int
}
