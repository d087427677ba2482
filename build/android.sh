#!/usr/bin/env bash
# The Android steps of the Maven build (run by exec-maven-plugin at generate-sources):
# the AARs that maven-dependency-plugin unpacked under target/aar/{main,test} get their
# res/ patched for aapt 1, aapt writes mg.dangjian.R and every library R class with
# matching ids plus the resource apk, the AARs' classes go to target/classes (main) or
# target/test-classes (test only), and Robolectric's test_config.properties is written.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

# unpack each AAR the dependency plugin listed (main: runtime scope; test: the rest)
unpack_aars() { # list file, destination folder, list of files to skip
    local aar dir
    mkdir -p "$2"
    for aar in $(tr ':' ' ' < "$1"); do
        grep -qxF "$aar" "$3" 2>/dev/null && continue
        dir="$2/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        fi
    done
}
tr ':' '\n' < "$target/aar/main.txt" > "$target/aar/main.lst"
unpack_aars "$target/aar/main.txt" "$target/aar/main" /dev/null
unpack_aars "$target/aar/test.txt" "$target/aar/test" "$target/aar/main.lst"

res_args=(-S "$base/src/main/res")
[ -d "$base/stubs/res" ] && res_args+=(-S "$base/stubs/res")
packages=()
for aar in "$target"/aar/main/*/; do
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # aapt 1 rejects some res written for aapt2
        find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' {} +
        find "$aar/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$aar/res")
        pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
        packages+=("$pkg")
    fi
done

# target/tmp: the tests' temporary files (Robolectric's storage, and so the app's downloads)
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/test-classes" "$target/test-config/com/android/tools" "$target/tmp"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" "${assets[@]}" -F "$target/resources.ap_" -m -J "$target/generated-sources/r" \
    --extra-packages "$extra"

unpack_classes() { # aar dir, destination
    local jar
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    rm -rf "$2/META-INF"
}
for aar in "$target"/aar/main/*/; do unpack_classes "$aar" "$target/classes"; done
if [ -d "$target/aar/test" ]; then
    for aar in "$target"/aar/test/*/; do unpack_classes "$aar" "$target/test-classes"; done
fi

cat > "$target/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=mg.dangjian
EOF
