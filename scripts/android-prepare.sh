#!/usr/bin/env bash
# Build step run by Maven (antrun): unpacks the AARs that dependency:copy-dependencies left in
# target/aar-main and target/aar-test, and makes R and target/resources.ap_ with Debian's aapt.
#   main: AAR classes into target/classes, then aapt.   test: the test-only AARs' classes into
#   target/test-classes, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
unpack() { # $1 aar file, $2 classes dir
  local d=$t/aars/$(basename "$1" .aar)
  rm -rf "$d"; mkdir -p "$d" "$2"
  (cd "$d" && jar xf "$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j")
  done
  return 0
}
if [ "$1" = main ]; then
  res=(); pkgs=com.calvatix.socialsecurity.taian
  for a in "$t"/aar-main/*.aar; do
    unpack "$a" "$t/classes"
    d=$t/aars/$(basename "$a" .aar)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    fi
  done
  rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$pkgs" -F "$t/resources.ap_"
else
  for a in "$t"/aar-test/*.aar; do
    [ -f "$t/aar-main/$(basename "$a")" ] || unpack "$a" "$t/test-classes"
  done
  mkdir -p "$t/test-classes/com/android/tools"
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$top/src/main/AndroidManifest.xml" "$t/resources.ap_" com.calvatix.socialsecurity.xiajin.app \
    > "$t/test-classes/com/android/tools/test_config.properties"
fi
