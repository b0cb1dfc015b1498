#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied the AARs to
# target/aars/<scope>/: puts AAR classes on the class path (test-scoped ones on the test class path
# only), compiles + links app and AAR resources with aapt2, writes Robolectric's test_config.properties.
# Linked against android-all 14: Debian's framework-res.apk (API 29) lacks android:attr/lStar, which
# androidx core 1.9.0 uses, and aapt2 can't read the android-all 15 jar the tests run on.
set -euo pipefail
T=$PWD/target pkgs=() flats=()
pkg() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
mkdir -p $T/flat $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
for aar in $T/aars/*/*.aar; do
  d=${aar%.aar}; unzip -qo $aar -d $d
  case $aar in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $out; fi; done
  [[ $aar == */test/* ]] && continue
  pkgs+=($(pkg $d/AndroidManifest.xml))
  if [ -d $d/res ]; then aapt2 compile --dir $d/res -o $T/flat/${d##*/}.zip; flats+=(-R $T/flat/${d##*/}.zip); fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.ap_ -I $T/android-all-14-robolectric-10818077.jar --manifest src/main/AndroidManifest.xml \
  -A src/main/assets --auto-add-overlay --java $T/generated-sources/r \
  --extra-packages $(IFS=:; echo "${pkgs[*]}") "${flats[@]}" -R $T/flat/app.zip
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$(pkg src/main/AndroidManifest.xml)
PROPS
