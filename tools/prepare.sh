#!/usr/bin/env bash
# Unpacks the AAR libraries (classes into target/classes, which is on the compile and test class path)
# and runs aapt once to make R for the app and every library, and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out="${1:-target}"
aars="$out/aar"
mkdir -p "$out/classes" "$out/generated-sources/r"
res=()
pkgs=()
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -qq -o "$jar" -d "$out/classes" -x 'META-INF/*' || [ $? -eq 11 ]
        done
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
    # androidx resources clash with the support library's; their packages still get R fields below.
    case "$(basename "$dir")" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    -F "$out/fastcare_user.ap_" --extra-packages "$extra"
rm -f "$out"/generated-sources/r/hk/com/pelrivio/fastcare_user/Manifest.java  # the app keeps its own Manifest.java
