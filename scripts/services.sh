#!/usr/bin/env bash
# Installs PostgreSQL and RabbitMQ from Debian's packages where missing, starts both, creates the
# database and its user, and loads the schemas. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
DB_NAME=${DB_NAME:-pluviometry}
DB_USER=${DB_USER:-pluviometry}
DB_PASSWORD=${DB_PASSWORD:-pluviometry}

if ! command -v pg_ctlcluster >/dev/null || ! command -v rabbitmq-server >/dev/null; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql rabbitmq-server
fi

version=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main
# A server killed without a shutdown leaves its pid file behind, and that pid may be another process's by now.
pid_file=/var/lib/postgresql/$version/main/postmaster.pid
if ! pg_isready -q && [ -f "$pid_file" ] && [ "$(ps -o comm= -p "$(head -1 "$pid_file")")" != postgres ]; then rm "$pid_file"; fi
pg_ctlcluster "$version" main status >/dev/null 2>&1 || pg_ctlcluster "$version" main start
rabbitmqctl -q status >/dev/null 2>&1 || rabbitmq-server -detached
for _ in $(seq 60); do rabbitmqctl -q await_startup >/dev/null 2>&1 && break; sleep 1; done
rabbitmqctl -q await_startup

psql_admin() { su postgres -c "psql -v ON_ERROR_STOP=1 -qAt $*"; }
[ "$(psql_admin "-c \"select 1 from pg_roles where rolname='$DB_USER'\"")" = 1 ] ||
  psql_admin "-c \"create user $DB_USER password '$DB_PASSWORD'\""
[ "$(psql_admin "-c \"select 1 from pg_database where datname='$DB_NAME'\"")" = 1 ] ||
  psql_admin "-c \"create database $DB_NAME owner $DB_USER\""
for schema in src/main/resources/schema.sql stubs/schema.sql; do
  PGOPTIONS="-c client_min_messages=warning" PGPASSWORD=$DB_PASSWORD psql -v ON_ERROR_STOP=1 -q -h localhost -U "$DB_USER" -d "$DB_NAME" -f "$schema"
done
