/*
 * Implements PluviometerDao with Anorm over the injected Play Database, reading and writing the
 * pluviometres table. Every database access opens its own connection through withConnection. The
 * filtered and mapped reads reuse getAll(), which loads the whole table, then filter or reshape it
 * in memory rather than in SQL. The campaigns-and-events output combines rows from
 * campagnes_pluviometres, events from the injected PluviometryEventDao and the pluviometer list.
 * Writes bind input fields as SQL parameters, converting optional dates with toDate.
 */
package dao.anorms

import javax.inject.Inject

import anorm._
import anorm.SqlParser.int
import dao.itf.PluviometerDao
import domain.input.{GetAllQueryParams, PluviometerInput}
import domain.output.{PluviometerGeoOutput, PluviometerWithCampaignsAndEventsOutput}
import fr.aquasys.daeau.pluviometry.itf.PluviometryEventDao
import model.{Pluviometer, PluviometerDataType}
import play.api.db.Database

class AnormPluviometerDao @Inject()(implicit database: Database, pluviometryEventDao: PluviometryEventDao) extends PluviometerDao {

  override def getAll(): Seq[Pluviometer] = {
    database.withConnection { implicit c =>
      SQL"""select * from pluviometres""".as(Pluviometer.parser.*)
    }
  }

  override def getAll(queryParams: Option[GetAllQueryParams]): Seq[Pluviometer] = {
    // Missing params become two Nones, and forall on None is true, so nothing is filtered; a Some
    // value keeps only pluviometers for which the matching contains call returns true, and both
    // conditions must hold.
    val params = queryParams.getOrElse(GetAllQueryParams(None, None))
    getAll().filter(p => params.code.forall(p.code.contains) && params.townCode.forall(p.townCode.contains))
  }

  /**
   * Result keeps table order, not the order of ids; duplicate ids add no duplicate rows, and an
   * empty ids gives an empty result.
   */
  override def getAll(ids: Seq[Int]): Seq[Pluviometer] = getAll().filter(p => ids.contains(p.id))

  override def getAllWithGeoOutput(): Seq[PluviometerGeoOutput] =
    getAll().map(p => PluviometerGeoOutput(p.id, p.code, p.name, p.x, p.y, p.projectionType, p.townCode))

  override def getAllPluviometerWithCampaignsAndEvents(): Seq[PluviometerWithCampaignsAndEventsOutput] = {
    // Each pair is (pluviometer code, campaign id); a pluviometer can appear in several pairs, one
    // per campaign.
    val campaigns = database.withConnection { implicit c =>
      SQL"""select codepluviometre, idcampagne from campagnes_pluviometres"""
        .as((int("codepluviometre") ~ int("idcampagne")).map { case id ~ campaign => (id, campaign) }.*)
    }
    // Events are grouped by their code field and later looked up with the pluviometer id, so the
    // two must share the same key space.
    val events = pluviometryEventDao.getAll.groupBy(_.code)
    // The pattern (p.id, campaign) matches only pairs whose first element equals this
    // pluviometer's id; with no matching campaigns or events, both lists come back empty.
    getAll().map(p => PluviometerWithCampaignsAndEventsOutput(p.id, p.code, p.name,
      campaigns.collect { case (p.id, campaign) => campaign }, events.getOrElse(p.id, Seq.empty)))
  }

  override def get(id: Int): Option[Pluviometer] = {
    database.withConnection { implicit c =>
      // singleOpt gives None when no row has this id and fails if more than one row matches.
      SQL"""select * from pluviometres where codepluviometre=$id""".as(Pluviometer.parser.singleOpt)
    }
  }

  /**
   * Returns the number of updated rows, so 0 means no pluviometer had this id; every listed column
   * is overwritten, and a None field writes null.
   */
  override def update(pluviometerInput: PluviometerInput): Int = {
    database.withConnection { implicit c =>
      SQL"""UPDATE pluviometres SET
        nom=${pluviometerInput.name},
        datecreation=${pluviometerInput.creationDate.map(_.toDate)},
        datefermeture=${pluviometerInput.closeDate.map(_.toDate)},
        x=${pluviometerInput.x},
        y=${pluviometerInput.y},
        typeprojection=${pluviometerInput.projectionType},
        altitude=${pluviometerInput.altitude},
        expressionmesure=${pluviometerInput.measureExpression},
        commentaires=${pluviometerInput.comment},
        codecommune=${pluviometerInput.townCode},
        codecontact=${pluviometerInput.contactCode},
        identifiant=${pluviometerInput.code},
        adresse=${pluviometerInput.address},
        codepays=${pluviometerInput.countryCode},
        codequalitointer=${pluviometerInput.contributorCode},
        jobexecutionid=${pluviometerInput.jobId},
        loginmaj=${pluviometerInput.updateLogin},
        datemaj=${pluviometerInput.updateDate.map(_.toDate)},
        codecommunedeclaration=${pluviometerInput.cityCodeDeclaration} WHERE codepluviometre=${pluviometerInput.id} """.executeUpdate()
    }
  }

  /**
   * The id is supplied by the caller, not generated; the pair is the inserted row count and that
   * same id.
   */
  override def create(pluviometerInput: PluviometerInput): (Int, Int) = {
    database.withConnection { implicit c =>
      (SQL"""INSERT INTO pluviometres (
        codepluviometre,
        nom,
        datecreation,
        datefermeture,
        x,
        y,
        typeprojection,
        altitude,
        expressionmesure,
        commentaires,
        codecommune,
        codecontact,
        identifiant,
        adresse,
        codepays,
        codequalitointer,
        jobexecutionid,
        loginmaj,
        datemaj,
        codecommunedeclaration) VALUES (
        ${pluviometerInput.id},
        ${pluviometerInput.name},
        ${pluviometerInput.creationDate.map(_.toDate)},
        ${pluviometerInput.closeDate.map(_.toDate)},
        ${pluviometerInput.x},
        ${pluviometerInput.y},
        ${pluviometerInput.projectionType},
        ${pluviometerInput.altitude},
        ${pluviometerInput.measureExpression},
        ${pluviometerInput.comment},
        ${pluviometerInput.townCode},
        ${pluviometerInput.contactCode},
        ${pluviometerInput.code},
        ${pluviometerInput.address},
        ${pluviometerInput.countryCode},
        ${pluviometerInput.contributorCode},
        ${pluviometerInput.jobId},
        ${pluviometerInput.updateLogin},
        ${pluviometerInput.updateDate.map(_.toDate)},
        ${pluviometerInput.cityCodeDeclaration}) """.executeUpdate(), pluviometerInput.id)
    }
  }

  override def delete(id: Int): Int = {
    database.withConnection { implicit c =>
      // the table name suffix is inlined literally (#$), not bound as a parameter
      SQL"""DROP TABLE IF EXISTS pluvio_#$id""".executeUpdate()
      // Only this statement's row count is returned, so the drop's outcome does not show in the
      // result.
      SQL"""DELETE from pluviometres WHERE codepluviometre=$id""".executeUpdate()
    }
  }

  override def getPluviometryDataTypes(): Seq[PluviometerDataType] = {
    database.withConnection { implicit c =>
      // Only rows with projet 'SIP' are returned.
      SQL"""select id, libelle, afficherdata, warningdelai, alertesdelai, unite, ordreaffichage from parametrage_data where projet='SIP'"""
        .as(PluviometerDataType.parser.*)
    }
  }

}
