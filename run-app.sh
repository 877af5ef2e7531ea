#!/usr/bin/env bash
# Starts the app in its host: a stand-in TV on this machine, then the launcher activity under
# Robolectric (src/test/java/host/AppHost.java) with the TV listed for discovery. It prints each
# screen the app reaches until the home screen's TV picker lists the TV.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
rm -f target/tv.log
java stubs/tv/standin/StandInTv.java 0 "LG Living Room TV" > target/tv.log 2>&1 &
tv=$!
trap 'kill $tv' EXIT
until grep -qs "on http" target/tv.log; do sleep 0.2; done
port=$(sed -n 's/.* on http:\/\/127\.0\.0\.1:\([0-9]*\),.*/\1/p' target/tv.log)
mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dcastsdk.tvs=127.0.0.1:"$port"
