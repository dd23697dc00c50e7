#!/usr/bin/env bash
# Unzips the classes of every AAR in $1 (classes.jar and libs/*.jar) into the class folder $2 and,
# when $3 is given, each AAR's res/ folder (made readable to Debian's aapt) into $3/<aar>/res and its package name into $3/<aar>/package.
set -euo pipefail
aars=$1 classes=$2 res=${3:-}
mkdir -p "$classes"
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "$tmp/$name" && mkdir -p "$tmp/$name"
    unzip -q -o "$aar" -d "$tmp/$name"
    for jar in "$tmp/$name"/classes.jar "$tmp/$name"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ -n "$res" ]; then
        rm -rf "${res:?}/$name" && mkdir -p "$res/$name"
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/$name/AndroidManifest.xml" | head -1 > "$res/$name/package"
        if [ -d "$tmp/$name/res" ]; then
            cp -r "$tmp/$name/res" "$res/$name/res"
            # Debian's aapt (not aapt2) reads <item type="id"> only, no format on a framework attribute, and
            # knows no attribute newer than API 29 (android:lStar becomes an attribute of the AAR's own)
            find "$res/$name/res" -path '*/values*/*.xml' -exec sed -i \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
                -e 's/<attr name="android:lStar"/<attr format="float" name="android_lStar"/g' {} +
            # nor an id that a layout names before it declares it
            find "$res/$name/res" -path '*/layout*/*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
        fi
    fi
done
