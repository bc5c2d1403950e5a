#!/usr/bin/env bash
# Run by Maven before compiling: puts the classes of the AARs that Maven copied under target/aar on
# the class paths (test-scope ones on the test path), makes R and target/resources.ap_ with
# Debian's aapt, and tells Robolectric where those resources are.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
t=target
res=(-S src/main/res)
pkgs=()
for scope in main test; do
  out=$t/classes
  if [ $scope = test ]; then out=$t/test-classes; fi
  for aar in $t/aar/$scope/*.aar; do
    d=$t/aar/x/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" "$out" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      unzip -qo "$jar" -d "$out"
    done
    if [ $scope = test ]; then continue; fi
    # androidx.core 1.0.0 is support-compat 28 renamed: its resources stand there already (its R is
    # still made), and aapt refuses their repeated attrs.
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && [[ $d != */androidx.core.core-* ]]; then
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
  done
done
mkdir -p $t/generated-sources/aapt $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/aapt -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.syravan.rodjalivetv
END
