/*
 * Shapes the listing that pairs each pluviometer with its campaign ids and its full event records.
 */
package domain.output

import fr.aquasys.daeau.pluviometry.model.PluviometryEvent
import play.api.libs.json.{Json, Writes}

/** A pluviometer with the ids of its campaigns and its events. */
case class PluviometerWithCampaignsAndEventsOutput(id: Int, code: Option[String], name: Option[String],
                                                   campaigns: Seq[Int], events: Seq[PluviometryEvent])

object PluviometerWithCampaignsAndEventsOutput {
  /**
   * The macro picks up the event writer implicitly from PluviometryEvent's companion, and empty
   * sequences are written as empty arrays.
   */
  implicit val pluviometerWithCampaignsAndEventsOutputWrites: Writes[PluviometerWithCampaignsAndEventsOutput] =
    Json.writes[PluviometerWithCampaignsAndEventsOutput]
}
