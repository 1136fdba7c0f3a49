#!/bin/bash
# usage: aapt.sh <basedir> <build dir> <app package>
# - puts classes.jar + libs/*.jar of every unpacked AAR into target/classes
# - runs aapt v1 -> R.java (app + library packages) and target/app.ap_
# - writes com/android/tools/test_config.properties for Robolectric
# - turns src/main/aidl/**/*.aidl into Java with Debian's aidl
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
AARS=$OUT/aars; GEN=$OUT/generated-sources/r
mkdir -p "$AARS" "$OUT/classes" "$GEN" "$OUT/test-classes/com/android/tools" "$OUT/assets"
RES=(-S "$BASE/src/main/res"); EXTRA=()
for a in "$OUT"/aar-files/*.aar; do
  n=$(basename "$a" .aar); [ -d "$AARS/$n" ] || unzip -qo "$a" -d "$AARS/$n"
done
for d in "$AARS"/*/; do
  d=${d%/}
  # *.kotlin_module left out: androidx.test:monitor's (Kotlin 2.x) crashes kotlinc 1.7 ("invalid tag (zero)")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$OUT/classes" -x 'META-INF/*.kotlin_module' 2>/dev/null
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$p" in ""|"$PKG"|me.dm7.*) ;; *) EXTRA+=("$p");; esac   # me.dm7 R classes are shipped in src/main/java
done
ASSETS=$BASE/src/main/assets; [ -d "$ASSETS" ] || ASSETS=$OUT/assets
IFS=: ; EXTRA_PKGS="${EXTRA[*]}"; unset IFS
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" -A "$ASSETS" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" -F "$OUT/app.ap_" --custom-package "$PKG" --extra-packages "$EXTRA_PKGS"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$ASSETS
android_resource_apk=$OUT/app.ap_
android_custom_package=$PKG
PROPS
AIDL=$BASE/src/main/aidl; mkdir -p "$OUT/generated-sources/aidl"
find "$AIDL" -name '*.aidl' -exec aidl --lang=java -I"$AIDL" -o "$OUT/generated-sources/aidl" {} \;
