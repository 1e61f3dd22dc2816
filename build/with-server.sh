#!/usr/bin/env bash
# Runs the given command with the web API stand-in (stubs/server/ApiServer.java) up on 127.0.0.1:80 and
# :443, then stops the server. Ports below 1024: run as root, as CI does.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/test-net.sh "$PWD"
java stubs/server/ApiServer.java target/test-net/server.p12 changeit > target/api-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 150); do
  grep -q "ApiServer ready" target/api-server.log && break
  kill -0 $server 2>/dev/null || { cat target/api-server.log; exit 1; }
  sleep 0.2
done
"$@"
