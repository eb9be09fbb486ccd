#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, makes the R classes and
# target/resources.ap_ with aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar" "$target/generated-sources/r"

# The app's own R packages that the sources import.
packages=(jalveno.base jalveno.bodykey jalveno.challenge jalveno.assesment)
res_dirs=()

unpack() { # aar, classes folder
    local dir=$target/aar/$(basename "$1" .aar)
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -oq "$1" -d "$dir"
        touch "$dir/.done"
    fi
    # unzip says 11 for a classes.jar that holds nothing but META-INF
    if [ -f "$dir/classes.jar" ]; then unzip -oq "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    if [ -d "$dir/res" ] && [ "$2" = "$target/classes" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    return 0
}
for aar in "$target"/aars/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/test-aars/*.aar; do
    [ -e "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
tmp=$target/r-tmp
rm -rf "$tmp" && mkdir -p "$tmp"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
    -I "$framework" -J "$tmp" -F "$target/resources.ap_" --extra-packages "$extra"
# Copy only the R files that changed, so the compiler does not rebuild everything each time.
(cd "$tmp" && find . -name R.java) | while read -r f; do
    if ! cmp -s "$tmp/$f" "$target/generated-sources/r/$f"; then
        mkdir -p "$(dirname "$target/generated-sources/r/$f")"
        cp "$tmp/$f" "$target/generated-sources/r/$f"
    fi
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.bravimex.accl.bodykey2019
PROPS
