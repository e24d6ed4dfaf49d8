#!/usr/bin/env bash
# Starts the back-end stand-in (stubs/backend) on a free port of 127.0.0.1, starts the app's
# launcher activity under Robolectric with the app pointed at it, saves a screenshot of the first
# screen to target/screenshot-login.png, and stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile
java -cp target/classes backend.BackendServer 0 > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend' EXIT
port=""
for _ in $(seq 100); do
    port=$(sed -n 's/^listening on //p' target/backend.log)
    [ -n "$port" ] && break
    sleep 0.1
done
[ -n "$port" ] || { echo "the back-end stand-in did not start" >&2; exit 1; }
url="http://127.0.0.1:$port"
mvn -q -B surefire:test -Dtest=AppStart \
    -Dtpo.backend.url="$url/App_data/AppNew.php" -Dtpo.ip.url="$url/ip"
