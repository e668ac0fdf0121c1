-- Tables read and written by the service's own SQL. Measures live in one table per pluviometer,
-- pluvio_<id>, made by whoever loads them (see README.md).
create table if not exists pluviometres (
  codepluviometre integer primary key,
  nom varchar,
  datecreation timestamp,
  datefermeture timestamp,
  x double precision,
  y double precision,
  typeprojection integer,
  altitude double precision,
  expressionmesure varchar,
  commentaires varchar,
  codecommune varchar,
  codecontact integer,
  identifiant varchar,
  adresse varchar,
  codepays varchar,
  codequalitointer integer,
  jobexecutionid integer,
  loginmaj varchar,
  datemaj timestamp,
  codecommunedeclaration varchar
);

create table if not exists pluviometre_normales (
  codepluviometre integer not null,
  mois integer not null,
  valeur double precision,
  titre varchar,
  etp double precision,
  pluieefficace double precision
);

create table if not exists parametrage_data (
  id integer primary key,
  libelle varchar,
  afficherdata boolean,
  warningdelai integer,
  alertesdelai integer,
  unite varchar,
  ordreaffichage integer,
  projet varchar
);

create table if not exists evenements_pluviometres (
  numeroevenement serial primary key,
  codepluviometre integer not null,
  dateevenement timestamp,
  typeevenement varchar,
  commentaire varchar,
  loginmaj varchar,
  datemaj timestamp
);

create table if not exists campagnes_pluviometres (
  idcampagne integer not null,
  codepluviometre integer not null,
  primary key (idcampagne, codepluviometre)
);
