#!/bin/bash
# Builds the app and runs Maven on it: `bash build.sh` runs the tests; its arguments go to Maven.
# Maven puts no AAR on a class path, so the support library's AARs are fetched (aar/pom.xml),
# unpacked and their classes merged into target/support.jar first, and aapt makes R from
# src/main/res and the AARs' resources.
set -e
cd "$(dirname "$0")"
mvn -q -f aar/pom.xml dependency:copy-dependencies -DincludeTypes=aar \
    -Dmdep.stripVersion=true -Dmdep.prependGroupId=true -DoutputDirectory=../target/aar
rm -rf target/aar-unpacked target/support-classes
mkdir -p target/aar-unpacked
res=()
for aar in target/aar/*.aar; do
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d target/support-classes
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
jar cf target/support.jar -C target/support-classes .
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.coordinatorlayout:android.support.v7.cardview:android.support.v7.recyclerview:android.support.transition \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
rm -rf target/classes target/test-classes
mvn test "$@"
