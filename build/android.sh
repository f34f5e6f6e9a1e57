#!/usr/bin/env bash
# Android build step that Maven cannot do by itself (run by exec-maven-plugin in generate-sources):
# unpacks each AAR copied to target/aar, puts its classes on the class path (target/classes; the test
# AARs into target/test-classes), and runs Debian's aapt over the app's and the AARs' resources. aapt
# writes R for the app and every library package, and the binary resource APK that Robolectric reads
# through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

unpack() { # aar, classes dir
  local dir=$target/aar/unpacked/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qqo "$1" -d "$dir" classes.jar 'libs/*' 'res/*' AndroidManifest.xml 2>/dev/null || [ $? -eq 11 ]
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
  done
  # aapt 10 reads <id name="x"/> in values files as an error; the older spelling means the same.
  [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' \
    -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  echo "$dir"
}

res_args=(-S src/main/res)
packages=(com.gartavel.base com.ixralio.lib.core com.ixralio.lib.share com.bravimex.selfinspection)
for aar in "$target"/aar/*.aar; do
  dir=$(unpack "$aar" "$target/classes")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/aar/test/*.aar; do unpack "$aar" "$target/test-classes" > /dev/null; done
# jzvd 7.1.0 still names two support-library classes; Android's build maps them to androidx
# (jetifier). The names are of equal length, so the class files' constant pools stay valid.
grep -rlZ 'android/support/v7/' "$target/classes" | xargs -0 -r perl -0777 -pi -e \
  's#android/support/v7/app/AppCompatActivity#androidx/appcompat/app/AppCompatActivity#g;
   s#android/support/v7/view/ContextThemeWrapper#androidx/appcompat/view/ContextThemeWrapper#g'

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" -F "$target/arguide.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/arguide.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bravimex.arguide
PROPS
