#!/usr/bin/env bash
# Builds the applet, serves the project root over http on 127.0.0.1 and opens the page in javaws.
# The port is the one in the codebase of site/mindmantoc.jnlp.
set -e
cd "$(dirname "$0")"
port=$(grep -o 'codebase="http://localhost:[0-9]*' site/mindmantoc.jnlp | grep -o '[0-9]*$')
mvn -q -B -DskipTests package
python3 -m http.server "$port" --bind 127.0.0.1 >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
javaws -Xnofork -Xtrustall "http://localhost:$port/site/mindmantoc.jnlp"
