#!/usr/bin/env bash
# Part of the Maven build (generate-sources): puts each unpacked AAR's classes on the class path,
# links src/main/res with every AAR's res/ in one aapt call that writes all R classes, and tells
# Robolectric where the linked resources and the manifest are. It also makes the certificate of
# the web stand-in (stubs/standin/WebStandIn) for the host names it answers, and a trust store
# that holds it.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages="com.peltemex.utilities:com.kennyc.bottomsheet:com.calbeza.dlnasdk"
for file in "$target"/aars/*.aar; do
  aar="${file%.aar}"
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "$aar/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
rm -rf "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" --extra-packages "$packages" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# src/main/java holds the app's Manifest class (its C2D_MESSAGE permission) already
rm -f "$target/generated-sources/r/com/peltemex/videocast/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.peltemex.videocast
PROPS

if [ ! -f "$target/standin/trust.jks" ]; then
  mkdir -p "$target/standin"
  keytool -genkeypair -keystore "$target/standin/standin.jks" -storepass standin -keypass standin \
    -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext SAN=dns:www.googleapis.com,dns:youtube.com,dns:www.youtube.com,dns:api.vimeo.com,dns:player.vimeo.com,dns:api.dailymotion.com,dns:www.dailymotion.com,ip:10.77.0.1
  keytool -exportcert -keystore "$target/standin/standin.jks" -storepass standin -alias standin -file "$target/standin/standin.cer"
  keytool -importcert -noprompt -keystore "$target/standin/trust.jks" -storepass standin -alias standin -file "$target/standin/standin.cer"
fi
