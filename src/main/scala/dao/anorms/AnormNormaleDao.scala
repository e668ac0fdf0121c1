/*
 * Reads and writes the monthly rows of the pluviometre_normales table through Anorm, with each
 * call borrowing its own connection from the injected Play database.
 */
package dao.anorms

import javax.inject.Inject

import anorm._
import dao.itf.NormaleDao
import domain.input.NormaleInput
import fr.aquasys.rabbitmq.util.LogUtil
import model.Normale
import play.api.db.Database

class AnormNormaleDao @Inject() (implicit database: Database, logUtil: LogUtil) extends NormaleDao {

  /**
   *
   * {@inheritdoc}
   *
   */
  override def get(id: Int): Seq[Normale] = database.withConnection { implicit connection =>
    // Returns every row stored for this gauge code, one per month, and an empty sequence when none
    // match; the interpolation binds id as a parameter.
    SQL"select * from pluviometre_normales where codepluviometre=$id"
      .as(Normale.parser.*)
  }

  /**
   *
   * {@inheritdoc}
   *
   */
  override def update(normale: NormaleInput) : Int =
    // Rows are matched on gauge code plus month, and the returned count is zero when that pair has
    // no row, so update never creates one.
    database.withConnection { implicit connection =>
      SQL"""UPDATE pluviometre_normales SET
        valeur=${normale.value},
        titre=${normale.title},
        etp=${normale.etp},
        pluieefficace=${normale.effectiveRain} WHERE codepluviometre=${normale.id} AND mois=${normale.month} """.executeUpdate()
    }

  /**
   *
   * {@inheritdoc}
   *
   */
  override def add(normale: NormaleInput) : Int =
    database.withConnection { implicit connection =>
      // Inserts without first checking for an existing code and month pair, and returns the
      // affected-row count.
      SQL"""INSERT INTO pluviometre_normales (
           codepluviometre,
           mois,
           valeur,
           titre,
           etp,
           pluieefficace) VALUES (
           ${normale.id},
           ${normale.month},
           ${normale.value},
           ${normale.title},
           ${normale.etp},
           ${normale.effectiveRain}) """.executeUpdate()
    }

}
