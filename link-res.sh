#!/usr/bin/env bash
# Run by pom.xml: unpacks the AARs' classes and links all res with aapt (the app's R is R.java).
set -euo pipefail
cap=node_modules/@capacitor/android/capacitor/src/main
t=$PWD/target
mkdir -p "$t/aar-x" "$t/classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res -S "$cap/res")
pacotes=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'; done
  pacotes+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt v1 does not know aapt2's <id name="x"/> shorthand.
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A "$cap/assets" \
  -J "$t/generated-sources/r" --custom-package com.getcapacitor.android \
  --extra-packages "$(IFS=:; echo "${pacotes[*]}")" -F "$t/resources.apk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.apk" > "$t/classes/com/android/tools/test_config.properties"
