#!/bin/bash
# Stops the Parse Server that start.sh started (pid in parse.pid). PostgreSQL keeps running.
cd "$(dirname "$0")"
if [ -f parse.pid ]; then
    PID=$(cat parse.pid)
    if kill "$PID" 2>/dev/null; then
        for i in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.2; done
    fi
    rm -f parse.pid
fi
