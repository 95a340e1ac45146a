#!/usr/bin/env bash
# Starts the app: the local backend (PostgreSQL, Parse Server, seed data), then ParseApplication
# and MainActivity under Robolectric, printing what the main screen shows and saving a screenshot.
set -euo pipefail
cd "$(dirname "$0")"
bash server/start.sh
mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false "$@"
