#!/usr/bin/env bash
# Builds the project and runs its tests. Dependencies are fetched first; the tests then run with
# Maven offline inside a network namespace of their own (shared/PLAN.md §5), where v0 (10.77.0.1)
# stands for the phone's Wi-Fi and nothing reaches a real network.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5 >/dev/null
exec unshare -n bash -c 'ip link set lo up; ip link add v0 type veth peer name v1
  ip addr add 10.77.0.1/24 dev v0; ip link set v0 up; ip link set v1 up
  ip route add 224.0.0.0/4 dev v0
  mvn -B -o test "$@"' bash "$@"
