#!/bin/bash
# aapt.sh <basedir> <builddir> <framework-res.apk>: links the app's and the AARs' resources, writes R and Robolectric's test_config.properties
set -euo pipefail
B=$1; T=$2; FW=$3
GEN=$T/generated-sources/aapt
mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
RES=(-S "$B/src/main/res"); PKGS=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for a in "$T"/aar/$scope/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
    if [ $scope = main ] && [ -d "$d"/res ] && [ -n "$(ls -A "$d"/res)" ]; then
      { grep -rlE '<id name=' "$d"/res || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
      { grep -rlE '<attr format="[^"]*" name="android:' "$d"/res || true; } | xargs -r sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g'
      find "$d"/res -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      { grep -rlE '<dimen name="[^"]+">[0-9.]+%</dimen>' "$d"/res || true; } | xargs -r sed -i -E 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
      RES+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)")
    fi
  done
done
EXTRA=(); [ ${#PKGS[@]} -gt 0 ] && EXTRA=(--auto-add-overlay --extra-packages "$(IFS=:; echo "${PKGS[*]}")")
aapt package -f -m --no-version-vectors -J "$GEN" -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" -I "$FW" -F "$T/resources.ap_" "${EXTRA[@]}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
P
