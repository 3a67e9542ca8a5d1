#!/usr/bin/env bash
# The start: builds what it needs, then runs start/StartExample (the host's part, then the app
# through its own screens) inside a network namespace of its own (build/netns.sh). Options go on
# to Maven: -Dstorage=deny, -Djob=phone or -Djob=tv.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5 >/dev/null
bash build/netns.sh mvn -B -q -o surefire:test -Dtest=StartExample "$@" 2>&1 | grep '^\[screen\]'
