#!/usr/bin/env bash
# Android resources for the Maven build: unpacks the AARs that Maven copied, puts their classes on the
# class path (target/classes, or target/test-classes for test AARs), rewrites the few aapt2-only
# constructs that Debian's aapt (aapt1) rejects, and runs aapt to make R.java and the resource apk
# that Robolectric loads. Paths come from pom.xml as environment variables.
set -euo pipefail

for tool in aapt unzip; do
    command -v "$tool" >/dev/null || { echo "missing $tool: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_APK" ] || { echo "missing $FRAMEWORK_APK: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$AAR_UNPACK_DIR"
mkdir -p "$AAR_UNPACK_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR"

unpack() { # $1 = aar file, $2 = classes dir
    local dir="$AAR_UNPACK_DIR/$(basename "$1" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" && rm -f "$2/META-INF/MANIFEST.MF"
    done
    return 0
}
for aar in "$AAR_DIR"/main/*.aar; do [ -f "$aar" ] && unpack "$aar" "$CLASSES_DIR"; done
for aar in "$AAR_DIR"/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$TEST_CLASSES_DIR"; done

# aapt1 links against API 29: resources for API 31 and up can't link.
find "$AAR_UNPACK_DIR" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +

# aapt2-only constructs in AAR values, layouts and xml.
find "$AAR_UNPACK_DIR" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
for f in $(find "$AAR_UNPACK_DIR" \( -path '*/res/layout*' -o -path '*/res/xml*' \) -name '*.xml'); do
    # a forward reference "@id/x" to an id that the file declares later becomes "@+id/x"
    awk '{
        line = $0; out = ""
        while (match(line, /"@(\+)?id\/[A-Za-z0-9_]+"/)) {
            tok = substr(line, RSTART, RLENGTH); name = tok; sub(/^"@\+?id\//, "", name); sub(/"$/, "", name)
            if (tok ~ /^"@\+id/) seen[name] = 1
            else if (!(name in seen)) { tok = "\"@+id/" name "\""; seen[name] = 1 }
            out = out substr(line, 1, RSTART - 1) tok; line = substr(line, RSTART + RLENGTH)
        }
        print out line
    }' "$f" > "$f.tmp" && mv "$f.tmp" "$f"
done

res_args=(-S "$PROJECT_DIR/src/main/res")
packages=()
app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$PROJECT_DIR/src/main/AndroidManifest.xml" | head -n 1)
for dir in $(ls -d "$AAR_UNPACK_DIR"/*/ | sort); do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        if [ -n "$pkg" ] && [ "$pkg" != "$app_package" ] && [[ " ${packages[*]:-} " != *" $pkg "* ]]; then
            packages+=("$pkg")
        fi
    fi
done
asset_args=()
[ -d "$PROJECT_DIR/src/main/assets" ] && asset_args=(-A "$PROJECT_DIR/src/main/assets")

rm -rf "$R_JAVA_DIR"
mkdir -p "$R_JAVA_DIR" "$(dirname "$RESOURCE_APK")"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$PROJECT_DIR/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
    -I "$FRAMEWORK_APK" --extra-packages "$extra" -J "$R_JAVA_DIR" -F "$RESOURCE_APK"
