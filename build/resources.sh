#!/usr/bin/env bash
# Compiles src/main/res with the resources of the AARs that Maven unpacked into target/aar:
# R.java for the app and every library package, target/resources.ap_ and Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
res=() pkgs=(net.branerel com.fenvevo.identity com.fenvevo.base.common)
for a in "$t"/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$a")
  mkdir -p "$t/classes"
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar")
  [ -d "$d/res" ] || continue
  # aapt 1 reads no <id> tags, only <item type="id">
  sed -i 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|' "$d"/res/values/values.xml 2>/dev/null || true
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=net.alrirex.tapbiz
EOT
