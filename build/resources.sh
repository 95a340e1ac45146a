#!/usr/bin/env bash
# Puts each AAR's classes on the class path and runs Debian's aapt over the app's and the
# libraries' resources: R classes, the resource apk and Robolectric's test_config.properties.
# Usage: resources.sh <build dir> <framework-res.apk>
set -euo pipefail
BUILD=$1; FW=$2; ROOT=$(cd "$(dirname "$0")/.." && pwd)
AARS=$BUILD/aars; GEN=$BUILD/generated-sources/r
mkdir -p "$BUILD/classes" "$GEN" "$BUILD/test-classes/com/android/tools"
RES=(); PKGS=()
for aar in $(find "$AARS" -name '*.aar'); do
    [ -d "${aar%.aar}" ] || unzip -qo "$aar" -d "${aar%.aar}"
done
for manifest in $(find "$AARS" -name AndroidManifest.xml | sort); do
    dir=$(dirname "$manifest")
    if [ ! -e "$dir/.unpacked" ]; then
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$BUILD/classes"
        done
        # Debian's aapt rejects <id name="..."/> and a format on a framework attribute in library values.
        [ -d "$dir/res/values" ] && sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' "$dir"/res/values/*.xml
        touch "$dir/.unpacked"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
    [ "$pkg" != androidx.recyclerview ] && PKGS+=("$pkg")
    # The old support libraries' classes are kept for the libraries that still call them; their
    # resources are the AndroidX ones under the old packages' R names.
    case "$dir" in */com/android/support/*|*/android/arch/*) continue ;; esac
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -J "$GEN" -M "$ROOT/src/main/AndroidManifest.xml" \
    -S "$ROOT/src/main/res" "${RES[@]}" -A "$ROOT/src/main/assets" -I "$FW" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$BUILD/resources.ap_"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$BUILD/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.zendevik.tattoodesign
PROPS
