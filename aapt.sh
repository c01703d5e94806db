#!/usr/bin/env bash
# Unpacks every AAR that Maven copied, puts the classes of each on the class path (the classes
# folder), runs Debian's aapt over the app's resources and every AAR's resources (R.java for the app
# and for each library package, and the resource table) and writes Robolectric's test config.
# Arguments: <AAR folder> <R.java output folder> <build folder> <classes folder>
set -euo pipefail
aars="$1"; rdir="$2"; target="$3"; classes="$4"
base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$classes"
while IFS= read -r aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
done < <(find "$aars" -name '*.aar')
args=(-S "$base/src/main/res")
packages=()
while IFS= read -r manifest; do
    dir="$(dirname "$manifest")"
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
done < <(find "$aars" -name AndroidManifest.xml | sort)
mkdir -p "$rdir" "$target/test-config/com/android/tools"
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$rdir" -F "$target/bussit.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/bussit.ap_
android_custom_package=com.fenvario
PROPS
