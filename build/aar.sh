#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars (Maven puts no AAR on a
# class path): their classes go into target/classes, those of test-only AARs into
# target/test-classes, and their resources are
# handed to aapt, which generates R for the app and for each AAR package and packages the
# resources into target/portol.ap_ for Robolectric.
set -e
T="$1"; FRAMEWORK="$2"; BASE="$(cd "$(dirname "$0")/.." && pwd)"
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES_ARGS=(); PKGS=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar/$name"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  case "$name" in androidx.test.*) out="$T/test-classes";; *) out="$T/classes";; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && { (cd "$out" && unzip -qo "$j" -x 'META-INF/*') || [ $? = 11 ]; }
  done
  case "$name" in androidx.test.*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
PKGS+=(com.lanvovel.idcard)  # the lanvovel screens use the portal's resources under their own R
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  "${ASSETS[@]}" -F "$T/portol.ap_"
