set -e
T=target; mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
for f in $T/aar-files/*.aar; do n=$(basename $f .aar); mkdir -p $T/aar/$n; (cd $T/aar/$n && jar xf ../../aar-files/$n.aar); done
RES=""; PKGS=""
for d in $T/aar/*/; do
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages ${PKGS#:} -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=eu.ixdanix.gokarlsruhe.app
P
unzip -qo -j $T/aar-test/androidx.test.monitor.aar classes.jar -d $T/aar-test
