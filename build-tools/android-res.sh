#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path and links all resources with Debian's aapt into R classes
# and the resource package that Robolectric reads.
# Usage: android-res.sh <basedir> <build directory>
set -euo pipefail
base=$1; out=$2
aars=$out/aar; unpacked=$out/aar-unpacked; classes=$out/classes; gen=$out/generated-sources/aapt
rm -rf "$unpacked" "$gen"; mkdir -p "$unpacked" "$classes" "$gen" "$out/android" "$out/test-classes"
res_dirs=(); asset_dirs=(); packages=(com.privevel.postermaker.style com.evrolix.mystickers com.privevel.camera com.yalantis.ucrop)
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$unpacked/$name
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  # kotlinc finds a library's top-level (extension) functions through its .kotlin_module
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || true; }
  for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 rejects some aapt2-era forms: <id name="x"/> and format on android: attrs
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g' {} +
    res_dirs+=("$dir/res")
  fi
  [ -d "$dir/assets" ] && asset_dirs+=("$dir/assets")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" | grep -caF "${pkg//.//}/R\$")" != 0 ]; then
    packages+=("$pkg")
  fi
done
# a forward @id/x that is declared later with @+id/x: declare every id name once, at the lowest priority
ids=$out/aapt-ids/values; mkdir -p "$ids"
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$base/src/main/res" "${res_dirs[@]}" 2>/dev/null | sed 's/@+id\///' | sort -u |
    sed 's/.*/<item type="id" name="&"\/>/'
  echo '</resources>'; } > "$ids/ids.xml"
args=(-S "$base/src/main/res")
for d in "${res_dirs[@]}"; do args+=(-S "$d"); done
args+=(-S "$(dirname "$ids")")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
for d in "${asset_dirs[@]}"; do args+=(-A "$d"); done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.privevel.postermaker | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  "${args[@]}" --extra-packages "$extra" -J "$gen" -F "$out/android/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/android/resources.ap_
android_custom_package=com.privevel.postermaker
PROPS
