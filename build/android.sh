#!/usr/bin/env bash
# Build step run by Maven (generate-sources): copies the sources less build-excludes.txt, runs
# Debian's aapt over src/main/res and the AARs' res/ folders, puts the AARs' classes and the
# compiled R classes in target/classes (on the compile and test class paths), and writes the
# test_config.properties that Robolectric reads to load the resources.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
out=$target/android
framework=/usr/share/android-framework-res/framework-res.apk
m2=${1:-$HOME/.m2/repository}

# 1. The sources that the build compiles.
rm -rf "$target/build-src"
mkdir -p "$target/build-src"
cd "$root"
touch build-excludes.txt
{ find src/main/java stubs -type f \( -name '*.kt' -o -name '*.java' \) 2>/dev/null || true; } | sort \
  | awk 'BEGIN { while ((getline line < "build-excludes.txt") > 0) excluded[line] = 1 } !($0 in excluded)' \
  | tar -cf - -T - | tar -xf - -C "$target/build-src"
mkdir -p "$target/build-src/src/main/java" "$target/build-src/stubs"

# 2. The AARs: their classes, resources and packages.
rm -rf "$out"
classes=$target/classes
mkdir -p "$classes" "$out/gen" "$out/assets"
res_dirs=()
packages=(com.brivinor com.brivinor.settings com.wellenor.vaultyfree com.wellenor.vaultypro com.swipe.screenlocktest)
for file in "$target"/aars/*.aar; do
  aar=$out/aars/$(basename "$file" .aar)
  mkdir -p "$aar"
  unzip -qo "$file" classes.jar AndroidManifest.xml 'res/*' -d "$aar" 2>/dev/null || true
  if [ -f "$aar/classes.jar" ]; then
    unzip -qo "$aar/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 2>/dev/null
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_dirs+=("$aar/res")
  fi
  if [ -f "$aar/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
read -ra res_args <<< "$(python3 "$root/build/aar_res.py" prepare "$out/res" "${res_dirs[@]}")"

# 3. aapt: the R classes and the resource package that Robolectric loads.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  --custom-package com.brivinor.lightspeed \
  -J "$out/gen" -F "$out/resources.ap_"

# 4. The R classes, compiled beside the AARs' classes.
r_java=$out/gen/com/brivinor/lightspeed/R.java
python3 "$root/build/aar_res.py" patch "$out/res" "$r_java" \
  "$m2/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar"
python3 "$root/build/aar_res.py" stubs "$r_java" "$out/gen" "${packages[@]}"
find "$out/gen" -name '*.java' > "$out/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$classes" @"$out/r-sources.txt"

# 5. Robolectric's view of the app: its manifest and resource package.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.brivinor.lightspeed
PROPS
