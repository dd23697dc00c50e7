#!/usr/bin/env bash
# Makes R (for the manifest package, ru.sylarix.ilock and every AAR package, all with the same ids) and the
# compiled resource package from src/main/AndroidManifest.xml, src/main/res, src/main/assets and the AARs' res
# (unzipped by android-deps), and writes the test config that points Robolectric's binary resource mode at them.
# Usage: aapt.sh <project root> <android-deps aar-res folder> <build folder>
set -euo pipefail
root=$1 aarres=$2 out=$3
mkdir -p "$out/generated-sources/r" "$out/generated-test-resources/com/android/tools"
res=() packages=ru.sylarix.ilock
for dir in "$aarres"/*/; do
    packages+=":$(cat "$dir/package")"
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
assets=()
if [ -d "$root/src/main/assets" ]; then assets=(-A "$root/src/main/assets"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=ru.sylarix.ilock.users
PROPS
