#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the support library AARs (classes into target/classes),
# compiles the app's resources with theirs into one resource apk with Debian's aapt, generates R for
# the app and each library, adds highlight.js to the assets and writes Robolectric's test config.
set -e
cd "$(dirname "$0")/target"
res="-S ../src/main/res"
packages=""
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" classes
    (cd "$dir" && jar xf "../${aar##*/}")
    (cd classes && jar xf "../$dir/classes.jar")
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
done
hljs=hljs/META-INF/resources/webjars/highlightjs/11.10.0
rm -rf assets && cp -r ../src/main/assets assets
cp "$hljs/highlight.min.js" assets/js/hljs.js
cp "$hljs/styles/default.min.css" assets/css/hljs.css
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res -A assets \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "${packages#:}" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_merged_assets=$PWD/assets
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.telmevel.bashbyexample
END
