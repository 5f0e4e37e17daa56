#!/usr/bin/env bash
# Installs what the build and the tests need on this kind of machine (Debian, root), and starts the
# DNS stand-in of stubs/dns. Android's /system/bin/ping is the device's: here it is Debian's ping.
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v mvn >/dev/null || need+=(maven)
command -v ping >/dev/null || need+=(iputils-ping)
command -v unbound >/dev/null || need+=(unbound)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
[ -e /system/bin/ping ] || { mkdir -p /system/bin && ln -s "$(command -v ping)" /system/bin/ping; }
pgrep -f stubs/dns/unbound.conf >/dev/null || unbound -c "$PWD/stubs/dns/unbound.conf"
