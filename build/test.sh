#!/usr/bin/env bash
# Builds the project and runs its tests. Dependencies are fetched first; the tests then run with
# Maven offline inside a network namespace of their own (build/netns.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5 >/dev/null
exec bash build/netns.sh mvn -B -o test "$@"
