#!/usr/bin/env bash
# Puts the AARs' classes on the class path, makes the R classes with aapt and writes Robolectric's resource config.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd); t=$top/target; gen=$t/generated-sources/r
rm -rf "$t/aar" "$gen"; mkdir -p "$t/aar" "$gen" "$t/classes" "$t/test-classes/com/android/tools"
res=(-S src/main/res); pkgs=com.gallalor.feed:com.gallalor.splash:com.lxj.xpopup
for f in "$t"/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
  if [ -d "$d/res" ]; then
    # aapt (API 29) knows neither aapt2's <id/> form nor the API 31 attribute lStar.
    find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -A src/main/assets -F "$t/resources.ap_" -J "$gen" --custom-package com.gallalor.common --extra-packages "$pkgs"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.gallalor.common
END
