#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt and framework resources), builds and runs every test.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    apt-get install -y aapt android-framework-res unzip
fi
mvn -B test "$@"
