/*
 * Tells Guice which implementation to inject for each DAO interface, so every class that asks for
 * one of these seven interfaces receives the Anorm-backed class. The bindings carry no scope, so
 * Guice builds a new instance for each injection unless the implementing class is itself annotated
 * as a singleton.
 */
import com.google.inject.AbstractModule
import dao.anorms._
import dao.itf.{MeasureDao, NormaleDao, PluviometerDao, SituationDao}
import fr.aquasys.daeau.administration.itf.{AnormSieauParametersDao, SieauParametersDao}
import fr.aquasys.daeau.pluviometry.itf.PluviometryEventDao
import fr.aquasys.daeau.station.anorms.AnormStationThresholdDao
import fr.aquasys.daeau.station.itf.StationThresholdDao

/** Binds each DAO to its Anorm class; Play loads this module by its name. */
class Module extends AbstractModule {
  override def configure(): Unit = {
    bind(classOf[PluviometerDao]).to(classOf[AnormPluviometerDao])
    bind(classOf[MeasureDao]).to(classOf[AnormMeasureDao])
    bind(classOf[NormaleDao]).to(classOf[AnormNormaleDao])
    bind(classOf[SituationDao]).to(classOf[AnormSituationDao])
    bind(classOf[PluviometryEventDao]).to(classOf[AnormPluviometryEventDao])
    bind(classOf[StationThresholdDao]).to(classOf[AnormStationThresholdDao])
    bind(classOf[SieauParametersDao]).to(classOf[AnormSieauParametersDao])
  }
}
