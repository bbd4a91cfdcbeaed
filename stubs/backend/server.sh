#!/usr/bin/env bash
# Starts or stops the backend stand-in (BackendServer.java) on 127.0.0.1:443.
#   bash stubs/backend/server.sh start   makes the certificate for local.example when absent, then starts it
#   bash stubs/backend/server.sh stop    stops it by its PID
# Its files live in .stub/ (git-ignored): the key and trust stores, the hosts file that points
# local.example at 127.0.0.1 for the test JVM (see pom.xml), the PID and the server's output.
set -eu
root=$(cd "$(dirname "$0")/../.." && pwd)
dir="$root/.stub"
password=changeit
json=org.json:json:20260814
mkdir -p "$dir"
case "${1:-}" in
start)
  if [ -f "$dir/server.pid" ] && kill -0 "$(cat "$dir/server.pid")" 2>/dev/null; then
    echo "backend stand-in already running (PID $(cat "$dir/server.pid"))"; exit 0
  fi
  if [ ! -f "$dir/keystore.jks" ]; then
    rm -f "$dir/truststore.jks"
    keytool -genkeypair -alias local.example -keyalg RSA -keysize 2048 -validity 3650 \
      -dname CN=local.example -ext SAN=dns:local.example \
      -keystore "$dir/keystore.jks" -storepass $password -keypass $password
    keytool -exportcert -rfc -alias local.example -keystore "$dir/keystore.jks" -storepass $password -file "$dir/local.example.cer"
    keytool -importcert -noprompt -alias local.example -file "$dir/local.example.cer" \
      -keystore "$dir/truststore.jks" -storepass $password
  fi
  printf '127.0.0.1 local.example\n127.0.0.1 localhost\n' > "$dir/hosts"
  if [ ! -f "$dir/json.jar" ]; then
    mvn -q -B -f "$root/pom.xml" dependency:copy -Dartifact=$json -DoutputDirectory="$dir" -Dmdep.stripVersion=true
  fi
  nohup java -cp "$dir/json.jar" "$root/stubs/backend/BackendServer.java" "$root/stubs/backend/catalogue.json" \
    "$dir/keystore.jks" $password 443 > "$dir/server.log" 2>&1 &
  echo $! > "$dir/server.pid"
  for _ in $(seq 1 60); do
    grep -q listening "$dir/server.log" && { echo "backend stand-in started (PID $(cat "$dir/server.pid"))"; exit 0; }
    kill -0 "$(cat "$dir/server.pid")" 2>/dev/null || break
    sleep 0.5
  done
  cat "$dir/server.log" >&2; echo "backend stand-in did not start" >&2; exit 1
  ;;
stop)
  if [ -f "$dir/server.pid" ]; then
    kill "$(cat "$dir/server.pid")" 2>/dev/null || true
    rm -f "$dir/server.pid"
    echo "backend stand-in stopped"
  fi
  ;;
*)
  echo "usage: bash stubs/backend/server.sh start|stop" >&2; exit 2
  ;;
esac
