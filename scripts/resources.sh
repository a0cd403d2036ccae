#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in <build>/aars (classes into <build>/classes,
# res/ and package names collected) and runs Debian's aapt: R classes for the app's packages
# and each AAR's, and the resource apk that Robolectric loads.
set -euo pipefail
B=${1:-target}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/aar" "$B/classes" "$B/generated-sources/r"
res=()
pkgs=(com.melreTia.main com.melreTia.frigoglass.QC com.brivibex.dordelix.engine it.brivotec.carelbtlesdk com.torneren.location com.iot.codescanner)
for a in "$B"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d="$B/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$B/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$B/classes"; done
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.melretia.main | paste -sd:)
aapt package -f -m --auto-add-overlay -J "$B/generated-sources/r" \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res[@]}" -A "$ROOT/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$B/resources.ap_"
