#!/usr/bin/env bash
# Makes R.java and the resources apk with Debian's aapt, from src/main/res and the AARs'
# resources, unpacks the AARs' classes onto the classpath (target/classes) and writes
# Robolectric's test_config.properties.
# Usage: build/resources.sh <build directory> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
work=$target/aar-res
gen=$target/generated-sources/r
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

extra=()
resdirs=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -e "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' 2>/dev/null || true)
    if [ -e "$dir/res/values/values.xml" ]; then
      # Debian's aapt reads neither <id name=".."/> nor the android:lStar attribute.
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
                 s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g;
                 s#android:lStar#android_lStar#g;
                 s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' "$dir"/res/values*/*.xml
    fi
    # Nor an @id/ that the same layout declares further down.
    [ -d "$dir/res/layout" ] && sed -i 's#"@id/#"@+id/#g' "$dir"/res/layout*/*.xml
    touch "$dir/.done"
  fi
  if [ -e "$dir/classes.jar" ]; then
    (cd "$target/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && extra+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resdirs+=(-S "$dir/res"); fi
done

res=(-S "$base/src/main/res")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra_arg=()
if [ ${#extra[@]} -gt 0 ]; then extra_arg=(--extra-packages "$(IFS=:; echo "${extra[*]}")"); fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" "${resdirs[@]}" "${assets[@]}" "${extra_arg[@]}" \
  -J "$gen" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=yo.app
EOF
