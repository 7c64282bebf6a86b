#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks
# the AARs that dependency:copy-dependencies left in target/aar (classes to target/classes, the
# test ones to target/test-classes), makes every R class and the resource apk with one aapt run
# over the app's res/ and the libraries' res/, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/../.."
t=$PWD/target aar=$PWD/target/aar
rm -rf "$aar/res"
mkdir -p "$aar/res" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res) packages=()
unpack_classes() { unzip -p "$1" classes.jar > "$aar/classes.jar"; unzip -qo "$aar/classes.jar" -d "$2"; }
for f in "$aar"/main/*.aar; do
  unpack_classes "$f" "$t/classes"
  if unzip -l "$f" 'res/*' > /dev/null 2>&1; then
    d=$aar/res/$(basename "$f" .aar)
    unzip -qo "$f" 'res/*' -d "$d"
    res+=(-S "$d/res")
    packages+=("$(unzip -p "$f" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p')")
  fi
done
for f in "$aar"/test/*.aar; do unpack_classes "$f" "$t/test-classes"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.quatanor.updatesoftware
PROPS
