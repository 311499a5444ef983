#!/bin/sh
# Usage: android-res.sh BASEDIR BUILDDIR FRAMEWORK_RES_APK
# Unpacks the AndroidX AARs (classes onto the class paths, res into aapt) and runs Debian's aapt,
# which writes com.ixsarix.R and every AAR package's R with the same ids, and target/resources.ap_.
set -eu
BASE=$1; OUT=$2; FW=$3
X=$OUT/aar-x
GEN=$OUT/generated-sources/r
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$OUT/classes" "$OUT/test-classes"

RES=""; PKGS=""
for aar in "$OUT"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar); d=$X/$name
  dest=$OUT/test-classes; [ -f "$OUT/aar/main/$name.aar" ] && dest=$OUT/classes
  mkdir -p "$d"; (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$dest" && jar xf "$j"); done
  [ "$dest" = "$OUT/classes" ] || continue
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    RES="$RES -S $d/res"
  fi
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" $RES \
  -I "$FW" \
  -J "$GEN" \
  -F "$OUT/resources.ap_" \
  ${PKGS:+--extra-packages "${PKGS#:}"}
