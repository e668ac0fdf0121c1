// Stand-in for the maker's administration library (fr.aquasys.daeau.administration): the
// application's parameters, stored in the parametres_sieau table of stubs/schema.sql.
package fr.aquasys.daeau.administration.itf

import javax.inject.Inject

import anorm._
import play.api.db.Database
import play.api.libs.json.{Json, Writes}

case class SieauParameter(name: String, value: Option[String])

object SieauParameter {
  implicit val sieauParameterWrites: Writes[SieauParameter] = Json.writes[SieauParameter]
}

trait SieauParametersDao {
  def getAll: Seq[SieauParameter]
}

class AnormSieauParametersDao @Inject()(database: Database) extends SieauParametersDao {
  override def getAll: Seq[SieauParameter] = database.withConnection { implicit c =>
    SQL"select nom, valeur from parametres_sieau".as(Macro.parser[SieauParameter]("nom", "valeur").*)
  }
}
