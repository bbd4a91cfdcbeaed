#!/usr/bin/env bash
# Runs the example game (GameActivity) under Robolectric against the backend stand-in, starting
# the stand-in when it is not running and stopping it again if this script started it.
set -eu
cd "$(dirname "$0")/.."
if [ -f .stub/server.pid ] && kill -0 "$(cat .stub/server.pid)" 2>/dev/null; then
  started=no
else
  bash stubs/backend/server.sh start
  started=yes
  trap 'bash stubs/backend/server.sh stop' EXIT
fi
mvn -q -B -Pexample test -Dtest=RunExample -Dsurefire.failIfNoSpecifiedTests=false
