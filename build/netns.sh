#!/usr/bin/env bash
# Runs a command inside a network namespace of its own (shared/PLAN.md §5): loopback up and a
# veth link v0 at 10.77.0.1 standing for the phone's Wi-Fi, with multicast routed on it, so
# nothing the command sends reaches a real network. Needs root.
exec unshare -n bash -c 'ip link set lo up; ip link add v0 type veth peer name v1
  ip addr add 10.77.0.1/24 dev v0; ip link set v0 up; ip link set v1 up
  ip route add 224.0.0.0/4 dev v0
  "$@"' bash "$@"
