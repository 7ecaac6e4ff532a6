#!/usr/bin/env bash
# Build step run by Maven (generate-sources): copies the sources less those listed in the excludes
# file, runs Debian's aapt over src/main/res and the AARs' res/ folders, fills target/classes (on
# the compile and test class paths) with the AARs' classes and the compiled R classes, and writes
# the test_config.properties that Robolectric reads to load the resources.
#   android.sh M2_REPOSITORY TARGET_DIR EXCLUDES_FILE
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
m2=${1:-$HOME/.m2/repository}
target=${2:-$root/target}
excludes=${3:-$root/build-excludes.txt}
out=$target/android
framework=/usr/share/android-framework-res/framework-res.apk
cd "$root"

# 1. The sources that the build compiles.
rm -rf "$target/build-src"
mkdir -p "$target/build-src/src/main/java" "$target/build-src/stubs"
{ find src/main/java stubs -type f \( -name '*.kt' -o -name '*.java' \) 2>/dev/null || true; } | sort \
  | awk -v list="$excludes" 'BEGIN { while ((getline line < list) > 0) excluded[line] = 1 } !($0 in excluded)' \
  | tar -cf - -T - | tar -xf - -C "$target/build-src"

# 2. The AARs: their classes, resources and packages, unpacked again when pom.xml changes.
if [ ! -f "$out/aars.done" ] || [ "$root/pom.xml" -nt "$out/aars.done" ]; then
  rm -rf "$out"
  mkdir -p "$out/lib-classes" "$out/aars" "$out/assets"
  for file in "$target"/aars/*.aar; do
    aar=$out/aars/$(basename "$file" .aar)
    mkdir -p "$aar"
    unzip -qo "$file" classes.jar AndroidManifest.xml 'res/*' -d "$aar" 2>/dev/null || true
    if [ -f "$aar/classes.jar" ]; then
      unzip -qo "$aar/classes.jar" -d "$out/lib-classes" -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 2>/dev/null
    fi
  done
  res_dirs=()
  for aar in "$out"/aars/*/; do
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      res_dirs+=("$aar/res")
    fi
  done
  python3 "$root/build/aar_res.py" prepare "$out/res" "${res_dirs[@]}" > "$out/res-args.txt"
  touch "$out/aars.done"
fi
packages=(com.brivinor com.brivinor.settings com.wellenor.vaultyfree com.wellenor.vaultypro com.swipe.screenlocktest)
packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out"/aars/*/AndroidManifest.xml | sort -u))

# 3. aapt: the R classes and the resource package that Robolectric loads, made again when a
# resource or the manifest changes.
if [ ! -f "$out/r.done" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer "$out/r.done" | head -n 1)" ]; then
  rm -rf "$out/gen" "$out/r-classes"
  mkdir -p "$out/gen" "$out/r-classes"
  read -ra res_args < "$out/res-args.txt"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework" --custom-package com.brivinor.lightspeed \
    -J "$out/gen" -F "$out/resources.ap_"
  r_java=$out/gen/com/brivinor/lightspeed/R.java
  python3 "$root/build/aar_res.py" patch "$out/res" "$r_java" \
    "$m2/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar"
  python3 "$root/build/aar_res.py" stubs "$r_java" "$out/gen" "${packages[@]}"
  find "$out/gen" -name '*.java' > "$out/r-sources.txt"
  javac -nowarn -encoding UTF-8 -d "$out/r-classes" @"$out/r-sources.txt"
  touch "$out/r.done"
fi

# 4. target/classes starts from the libraries' and the R classes alone, so that no class of an
# earlier build stands in for a source that is now left out.
rm -rf "$target/classes"
mkdir -p "$target/classes"
cp -a "$out/lib-classes/." "$out/r-classes/." "$target/classes/"

# 5. Robolectric's view of the app: its manifest and resource package.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.brivinor.lightspeed
PROPS
