#!/usr/bin/env bash
# The start: builds what it needs, then runs start/StartExample (the host's part, then the app
# through its own screens) inside a network namespace of its own, where v0 (10.77.0.1) stands for
# the phone's Wi-Fi. Options go on to Maven: -Dstorage=deny, -Djob=phone or -Djob=tv.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5 >/dev/null
exec unshare -n bash -c 'ip link set lo up; ip link add v0 type veth peer name v1
  ip addr add 10.77.0.1/24 dev v0; ip link set v0 up; ip link set v1 up
  ip route add 224.0.0.0/4 dev v0
  mvn -B -q -o surefire:test -Dtest=StartExample "$@" 2>&1 | grep "^\[screen\]"' bash "$@"
