#!/usr/bin/env bash
# Run by the Maven build (generate-sources): unpacks the AARs that Maven resolved, puts their
# classes where javac and Robolectric see them, and makes R and the resource package with aapt.
# Usage: android-prepare.sh TARGET_DIR
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars="$target/aars"
gen="$target/generated-sources/r"
rm -rf "$aars" "$gen"
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes"

resdirs=()
packages=()
n=0
# unpack LIST INTO: each AAR of LIST (paths split by ':', no final newline) into its own folder;
# its classes.jar and libs/*.jar are extracted into INTO.
unpack() {
    local list=$1 into=$2 aar dir
    [ -f "$list" ] || return 0
    while IFS= read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        n=$((n + 1))
        dir="$aars/$n-$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            # exit code 11: nothing left to extract once META-INF is left out
            [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$into" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            resdirs+=(-S "$dir/res")
        fi
        local pkg
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        if [ -n "$pkg" ] && [[ " ${packages[*]-} " != *" $pkg "* ]]; then
            packages+=("$pkg")
        fi
    done < <(tr ':' '\n' < "$list")
}

unpack "$target/aars-main.txt" "$target/classes"
main_count=$n
# The test list repeats the main AARs: keep only the test-only ones.
if [ -f "$target/aars-test.txt" ]; then
    tr ':' '\n' < "$target/aars-test.txt" | grep -v -x -F -f <(tr ':' '\n' < "$target/aars-main.txt"; echo) \
        | tr '\n' ':' > "$target/aars-test-only.txt" || true
    unpack "$target/aars-test-only.txt" "$target/test-classes"
fi

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${resdirs[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$gen" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.mimenix.wordsperminute
PROPS
mkdir -p "$target/assets"
echo "android-prepare: $main_count main AARs, $((n - main_count)) test AARs, R for ${#packages[@]} library packages"
