#!/bin/sh
# Stand-in for the serial device (not a real device): socat makes the virtual serial port $1
# (default /tmp/ttyV0). Its other end is this terminal, where a person types the device's lines,
# or, when a second name is given, the virtual port $2, on which a test plays the device.
if [ -n "$2" ]; then other="pty,raw,echo=0,link=$2"; else other="stdio"; fi
exec socat "pty,raw,echo=0,link=${1:-/tmp/ttyV0}" "$other"
