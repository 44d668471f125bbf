#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that copy-dependencies put in target/aar
# (their classes into target/classes, the test AARs' into target/test-classes), makes R with
# Debian's aapt and writes the config with which Robolectric reads the binary resources.
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
unpack() { # $1 = folder of AARs, $2 = class folder
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    d=$t/unpacked/$(basename "$f" .aar)
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" || [ $? = 11 ]; fi
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  done
}
res=() pkgs=()
unpack "$t/aar" "$t/classes"
pkgs_main=$(IFS=:; echo "${pkgs[*]}")
[ -d "$t/test-aar" ] && unpack "$t/test-aar" "$t/test-classes"
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets --extra-packages "$pkgs_main" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.mitadex.book.halloween
EOF
