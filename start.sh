#!/usr/bin/env bash
# Starts the app as its users do (see README): the API stand-in from stubs/ on loopback, then the app
# under Robolectric from the manifest's launcher, printing each screen's texts and saving PNGs.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8080}
code=${YISO_CODE:-$(printf '%04d' $((RANDOM % 10000)))}
rm -rf target/screens
java -Dyiso.code="$code" stubs/ApiStub.java "$port" &
stub=$!
trap 'kill $stub' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null; do sleep 0.5; done
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dyiso.api=http://127.0.0.1:"$port" -Dyiso.code="$code" -Dyiso.keyword="${1:-电影}"
