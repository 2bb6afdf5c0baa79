#!/bin/sh
# Unpacks the AARs' classes for javac and the tests, makes R and the resource apk with Debian's
# aapt from the app's res and the AARs' res, and tells Robolectric where they are.
set -e
t=$PWD/target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=""
packages=""
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename $aar .aar)
    mkdir -p $d
    (cd $d && jar xf $aar)
    [ -f $d/classes.jar ] && (cd $t/classes && jar xf $d/classes.jar)
    [ -d $d/res ] && res="$res -S $d/res"
    [ -s $d/R.txt ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.weather.sunrisesunset
END
