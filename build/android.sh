#!/usr/bin/env bash
# Build steps Maven has no plugin for: unpacks the AARs, makes R and the resources apk with
# Debian's aapt, builds the engine stand-in and writes Robolectric's test_config.properties.
# Called by the pom (generate-sources) as: android.sh <basedir> <target> <framework-res.apk> <java.home>
set -euo pipefail
base=$1 target=$2 framework=$3 jhome=$4
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"

# AARs: classes into the class folders, res/ (patched for aapt v1) and package names for R.
if [ ! -f "$aar/.unpacked" ] || [ "$base/pom.xml" -nt "$aar/.unpacked" ]; then
    rm -rf "$aar/x"
    for f in "$aar"/main/*.aar "$aar"/test/*.aar; do
        name=$(basename "$f" .aar)
        dest=$target/classes
        [ -f "$aar/main/$name.aar" ] || dest=$target/test-classes
        [ -d "$aar/x/$name" ] && continue
        mkdir -p "$aar/x/$name"
        unzip -qo "$f" -d "$aar/x/$name"
        for j in "$aar/x/$name"/classes.jar "$aar/x/$name"/libs/*.jar; do
            [ -f "$j" ] && unzip -qqo "$j" -d "$dest" -x 'META-INF/*'
        done
        if [ -d "$aar/x/$name/res" ]; then
            # aapt v1 rejects <id name="x"/> and the API-31 attribute android:lStar.
            find "$aar/x/$name/res" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"( */>|></id>)#<item name="\1" type="id"/>#g' \
                -e 's#android:lStar#android_lStar#g' {} +
            if grep -rqs 'android_lStar' "$aar/x/$name/res/values"; then
                sed -i 's#<resources>#<resources><attr name="android_lStar" format="float"/>#' \
                    "$aar/x/$name/res/values/values.xml"
            fi
        fi
    done
    touch "$aar/.unpacked"
fi

res_args=() pkgs=()
for d in "$aar"/x/*; do
    [ -d "$d/res" ] && [ -f "$aar/main/$(basename "$d").aar" ] || continue
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
asset_args=()
[ -d "$base/src/test/assets" ] && asset_args=(-A "$base/src/test/assets")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" "${asset_args[@]}" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
# aapt also writes Manifest.java, which the sources already hold: compile only the R classes.
find "$target/generated-sources/r" -name Manifest.java -delete

# The engine stand-in.
gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" \
    -o "$target/native/libGltest2jni.so" "$base/stubs/gltest2jni.c"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=jp.co.melvinor.sf4ce
PROPS
