#!/usr/bin/env bash
# Starts the studio's stand-in (stubs/) and then the app under Robolectric, pointed at it.
set -u
cd "$(dirname "$0")"
poort=${POORT:-8089}
java stubs/StudioServer.java "$poort" &
studio=$!
trap 'kill $studio' EXIT
for _ in $(seq 50); do
    (echo > "/dev/tcp/127.0.0.1/$poort") 2>/dev/null && break
    sleep 0.2
done
mvn -B -q test -Dtest=Starter -Dstudio="127.0.0.1:$poort"
