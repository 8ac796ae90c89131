#!/bin/sh
# Test host for the device/cloud stand-in (DeviceStandIn.java): a second host on this machine only,
# a network namespace joined by a veth pair, 10.77.0.1/24 on this side (the phone's Wi-Fi),
# 10.77.0.2 (socket, cloud), 10.77.0.3 (RF hub) and 10.77.0.4 (hub with slave units) inside. Multicast from here goes out on the veth.
# Run as root:  testhost.sh up | down     (up is idempotent; it restarts the stand-in with fresh state)
# STANDIN_PAIR=hub makes the hub answer smart-config instead of the socket; STANDIN_NS names the
# namespace (default ismart-dev). Log: $LOG.
NS=${STANDIN_NS:-ismart-dev}
HOST_IF=ismart0
DEV_IF=ismart1
HERE=$(cd "$(dirname "$0")" && pwd)
LOG=${STANDIN_LOG:-/tmp/$NS.log}
PIDFILE=/tmp/$NS.pid

stop() {
    # the stand-in started here: the processes inside the namespace
    pids=$(ip netns pids "$NS" 2>/dev/null)
    [ -n "$pids" ] && kill $pids 2>/dev/null
    for i in $(seq 1 50); do
        [ -z "$(ip netns pids "$NS" 2>/dev/null)" ] && break
        sleep 0.1
    done
    rm -f "$PIDFILE"
}

case "$1" in
up)
    stop
    ip netns list | grep -qw "$NS" || ip netns add "$NS" || exit 1
    if ! ip netns exec "$NS" ip link show "$DEV_IF" >/dev/null 2>&1; then
        ip link del "$HOST_IF" 2>/dev/null
        ip link add "$HOST_IF" type veth peer name "$DEV_IF" netns "$NS" || exit 1
    fi
    ip addr replace 10.77.0.1/24 broadcast 10.77.0.255 dev "$HOST_IF"
    ip link set "$HOST_IF" up
    ip route replace 224.0.0.0/4 dev "$HOST_IF"
    ip netns exec "$NS" ip link set lo up
    ip netns exec "$NS" ip addr replace 10.77.0.2/24 broadcast 10.77.0.255 dev "$DEV_IF"
    ip netns exec "$NS" ip addr replace 10.77.0.3/24 broadcast 10.77.0.255 dev "$DEV_IF"
    ip netns exec "$NS" ip addr replace 10.77.0.4/24 broadcast 10.77.0.255 dev "$DEV_IF"
    ip netns exec "$NS" ip link set "$DEV_IF" up
    ip netns exec "$NS" ip route replace 224.0.0.0/4 dev "$DEV_IF"
    ip netns exec "$NS" java "$HERE/DeviceStandIn.java" 10.77.0.2 10.77.0.3 10.77.0.4 >"$LOG" 2>&1 &
    echo $! >"$PIDFILE"
    for i in $(seq 1 120); do
        if grep -q listening "$LOG" 2>/dev/null; then
            echo "test host up: stand-in pid $(cat "$PIDFILE"), log $LOG"
            exit 0
        fi
        kill -0 "$(cat "$PIDFILE")" 2>/dev/null || break
        sleep 0.5
    done
    echo "stand-in did not start, see $LOG" >&2
    cat "$LOG" >&2
    exit 1
    ;;
down)
    stop
    ip route del 224.0.0.0/4 dev "$HOST_IF" 2>/dev/null
    ip link del "$HOST_IF" 2>/dev/null
    ip netns del "$NS" 2>/dev/null
    echo "test host down"
    ;;
*)
    echo "usage: $0 up|down" >&2
    exit 2
    ;;
esac
