#!/bin/bash
# Build step (run by the pom in generate-sources): unpacks the classes of the AARs that Maven
# copied into target/aar, makes R with Debian's aapt and writes Robolectric's test config.
# $1: the framework-res.apk that aapt links against; $2: the build directory (target).
set -e
FW="$1"
T="${2:-target}"
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x
extra=""
resdirs=""
for scope in main test; do
  dest=$T/classes
  [ $scope = test ] && dest=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    x=$T/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$x" ]; then
      mkdir -p "$x"
      unzip -qo "$aar" -d "$x"
    fi
    jars=$(ls "$x"/classes.jar "$x"/libs/*.jar 2>/dev/null || true)
    for j in $jars; do
      unzip -qqo "$j" -d $dest -x 'META-INF/*' || [ $? -eq 11 ]
    done
    if [ $scope = main ]; then
      if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        resdirs="$resdirs -S $x/res"
      fi
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && extra="$extra:$pkg"
    fi
  done
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resdirs $assets \
  -I "$FW" -J $T/generated-sources/r --extra-packages "${extra#:}" -F $T/resources.ap_
cfg=$T/test-classes/com/android/tools
mkdir -p $cfg
{
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$(cd $T && pwd)/resources.ap_"
  echo "android_custom_package=com.zenrafen.android"
} > $cfg/test_config.properties
