#!/bin/bash
# Brings up the local backend: PostgreSQL 15 with a fresh "tattoodesign" database, Parse Server
# on http://localhost:1337/parse (config.json, files under server/files/), then loads seed.json.
# Safe to run again: it stops the running Parse Server and starts over with fresh data.
set -e
cd "$(dirname "$0")"

if [ ! -x /usr/lib/postgresql/15/bin/postgres ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
pg_lsclusters -h | grep -q '^15 main ' || pg_createcluster 15 main
pg_lsclusters -h | grep -q '^15 main .*online' || pg_ctlcluster 15 main start

./stop.sh
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL'
DO $$BEGIN
  IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'parse') THEN
    CREATE ROLE parse LOGIN PASSWORD 'parse';
  END IF;
END$$;
DROP DATABASE IF EXISTS tattoodesign WITH (FORCE);
CREATE DATABASE tattoodesign OWNER parse;
SQL
rm -rf files

[ -d node_modules ] || npm ci --no-audit --no-fund

nohup node_modules/.bin/parse-server config.json > parse.log 2>&1 &
echo $! > parse.pid
for i in $(seq 120); do
    curl -sf http://localhost:1337/parse/health > /dev/null && break
    if ! kill -0 "$(cat parse.pid)" 2>/dev/null || [ "$i" = 120 ]; then
        echo "Parse Server did not start, see server/parse.log" >&2
        exit 1
    fi
    sleep 0.5
done

node seed.js
