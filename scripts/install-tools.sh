#!/usr/bin/env bash
# Installs Debian's aapt, android-framework-res and ffmpeg when they are missing.
set -euo pipefail
if ! command -v aapt >/dev/null || ! command -v ffmpeg >/dev/null \
        || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
    $sudo apt-get update -qq
    DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq aapt android-framework-res ffmpeg >/dev/null
fi
