#!/bin/bash
# Second aapt run: the card-reader demo app (package cn.com.selnorio.idcr) has its own manifest and
# resources in src/demo; its R goes beside the portal's and its resources into target/demo.ap_.
set -e
T="$1"; FRAMEWORK="$2"; BASE="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/generated-sources/r"
aapt package -f -m \
  -M "$BASE/src/demo/AndroidManifest.xml" -S "$BASE/src/demo/res" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/demo.ap_"
