#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes (Robolectric's
# androidx.test AARs to target/test-classes), and Debian's aapt links the app's resources with theirs
# into R classes and target/resources.ap_, the resource package that Robolectric loads.
set -e
cd target
packages=
for aar in aar/*.aar; do
    dir=${aar%.aar}
    mkdir -p $dir && (cd $dir && jar xf ../../$aar)
    case $aar in *androidx.test*) out=test-classes ;; *) out=classes ;; esac
    mkdir -p $out
    for jar in $dir/classes.jar $dir/libs/*.jar; do
        if [ -f $jar ]; then (cd $out && jar xf ../$jar); fi
    done
    if [ -s $dir/R.txt ]; then
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
    fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res \
    -S aar/com.android.support.appcompat-v7-28.0.0/res -S aar/com.android.support.coordinatorlayout-28.0.0/res \
    -S aar/com.android.support.support-compat-28.0.0/res -A ../src/main/assets \
    -J generated-sources/r --extra-packages ${packages#:} -F resources.ap_
