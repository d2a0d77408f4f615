#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the libraries' AARs onto the class paths, makes R and
# the resources package with Debian's aapt, writes the view bindings and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-$PWD/target}
gen=$t/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$gen"

# $1: a list written by maven-dependency-plugin, $2: the classes folder its AARs' classes go to
unpack() {
    mkdir -p "$2/META-INF/aars"
    { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
        [ -n "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$t/aar/$name
        stamp=$2/META-INF/aars/$name
        [ -f "$stamp" ] || [ -f "$t/classes/META-INF/aars/$name" ] && continue
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -x 'module-info.class' 'META-INF/*.SF' -d "$2"
        done
        if [ -d "$dir/res" ]; then
            # Syntax this aapt does not read
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
            # ids used before the view that declares them
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
        touch "$stamp"
    done
}
unpack "$t/aars.txt" "$t/classes"
unpack "$t/test-aars.txt" "$t/test-classes"

res_args=(-S src/main/res)
packages=()
for aar in $(tr ':' ' ' < "$t/aars.txt"); do
    dir=$t/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && grep -q . "$dir/R.txt" 2>/dev/null || continue
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I "$framework" \
    "${res_args[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F "$t/resources.ap_"

python3 scripts/bindings.py src/main/res/layout "$gen"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.melvinia.beacon.ui
PROPS
