#!/usr/bin/env bash
# Android side of the Maven build: fetches Cordova's framework sources, unpacks the AAR libraries
# onto the class paths, generates R with aapt and writes Robolectric's test config.
# Called by the pom in generate-sources with the build directory as its argument.
set -euo pipefail
target=$1
base=$(pwd)

# Cordova's framework as Java sources, from the npm registry's cordova-android 8.1.0
if [ ! -d "$target/cordova/package/framework/src" ]; then
  mkdir -p "$target/cordova"
  (cd "$target/cordova" && npm pack --silent cordova-android@8.1.0 >/dev/null \
    && tar xzf cordova-android-8.1.0.tgz package/framework/src)
fi

# Each AAR: its classes.jar and libs/*.jar onto the class path (test-scope ones into a folder of
# their own that surefire adds, so its test scan does not load them), its res/ and package to aapt
res_args=() packages=()
mkdir -p "$target/classes" "$target/aar-test-classes"
for scope in main test; do
  out=$target/classes
  [ $scope = test ] && out=$target/aar-test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
    dir=$target/aars/unpacked/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    fi
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$j" ] && (cd "$out" && jar xf "$j" && rm -rf META-INF)
    done
    [ $scope = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

# R for the app, for com.valvotix.location and for each library, and the resource apk
gen=$target/generated-sources/aapt
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}:com.valvotix.location")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  -S "$base/src/main/res" -A "$base/src/main/assets" "${res_args[@]}" --extra-packages "$extra"

# Robolectric reads the manifest and resource apk from this file on the test class path
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ibase.android.visionassistant
PROPS
