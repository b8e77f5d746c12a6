#!/bin/sh
# Run by the build (generate-sources): unpacks the support-library aars onto the class path
# and links the app's resources with Debian's aapt into R.java files and target/app.ap_.
set -e
T=target
mkdir -p $T/classes $T/aar-res $T/rgen
RES_ARGS=""
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x "META-INF/*" >/dev/null 2>&1 || true
    [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] && RES_ARGS="$RES_ARGS -S $dir/res"
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/rgen -F $T/app.ap_
# This aapt writes one flat R.java: copy it for the app and for each library package with resources.
PKGS="app.active.recharge"
for dir in $T/aar-res/*; do
    [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] || continue
    PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
rm -rf $T/generated-sources/r
for p in $PKGS; do
    out=$T/generated-sources/r/$(echo "$p" | tr . /)
    mkdir -p "$out"
    sed "s/^package .*;/package $p;/" $T/rgen/R.java > "$out/R.java"
done
