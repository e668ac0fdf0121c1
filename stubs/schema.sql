-- Tables of the stand-ins for the maker's station and administration libraries (see README.md).
create table if not exists seuils_stations (
  code varchar not null,
  typestation varchar not null,
  titre varchar,
  valeur double precision
);

create table if not exists parametres_sieau (
  nom varchar primary key,
  valeur varchar
);
