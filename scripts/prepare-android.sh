#!/usr/bin/env bash
# Android steps of the Maven build (no Android SDK here): unpacks the AARs' classes onto the class paths and links
# the resources with Debian's aapt into the R sources and target/resources.ap_, which Robolectric loads with the
# assets through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=target
framework=/usr/share/android-framework-res/framework-res.apk

# Classes: main AARs into target/classes, test-only AARs into target/test-classes.
unpack() {
  local aar=$1 into=$2 dir=$t/aars/unpacked/$(basename "$1" .aar)
  [ -d "$dir" ] && return
  mkdir -p "$dir" "$into"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$into" -x 'META-INF/MANIFEST.MF'
  done
  return 0
}
for aar in $t/aars/main/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/aars/test/*.aar; do
  [ -f "$t/aars/main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done

# Resources: aapt v1 refuses the <id name=".."/> shorthand and core's API 31 android:lStar attribute.
rm -rf $t/aars/res && mkdir -p $t/aars/res $t/generated-sources/r
res_args=() packages=()
for aar in $t/aars/main/*.aar; do
  dir=$t/aars/unpacked/$(basename "$aar" .aar)
  [ -d "$dir/res" ] || continue
  cp -r "$dir/res" "$t/aars/res/$(basename "$dir")"
  res_args+=(-S "$t/aars/res/$(basename "$dir")")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
find $t/aars/res -path '*/values*/*.xml' -exec sed -i \
  -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
  -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' {} +
[ -d src/main/res ] && res_args=(-S src/main/res "${res_args[@]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $framework \
  "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
# The JDK's jar marks entry names as UTF-8, so the level folders named in Chinese open under Robolectric.
[ -d src/main/assets ] && jar -u -M -f $t/resources.ap_ -C src/main assets

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.example.monsters
PROPS
