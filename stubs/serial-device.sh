#!/usr/bin/env bash
# Stand-in for the device behind the Moxa serial port, not the device itself: socat makes a
# pseudo-terminal at LINK; every command that ends with DELIMITER (one character) is answered
# with the command, a space and a running count, then DELIMITER.
# Usage: stubs/serial-device.sh LINK DELIMITER
set -eu
if [ "${1:-}" = --answer ]; then
    count=0
    while IFS= read -r -d "$DELIMITER" command; do
        count=$((count + 1))
        printf '%s %d%s' "$command" "$count" "$DELIMITER"
    done
    exit 0
fi
export DELIMITER="$2"
exec socat PTY,link="$1",raw,echo=0 EXEC:"bash $(readlink -f "$0") --answer"
