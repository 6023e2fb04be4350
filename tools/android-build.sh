#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs that maven-dependency-plugin copied to
# target/aar, makes R and the binary resources with Debian's aapt, and builds the native stand-in.
# Arguments: the build directory, framework-res.apk, the Java home.
set -euo pipefail
target=$1 framework=$2 javahome=$3
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r" "$target/native"

# Classes (classes.jar and libs/*.jar) go into target/classes, resources into target/aar-res.
resdirs=() packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  out="$target/aar-res/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$out" 2>/dev/null || true
  fi
  # -u restores only classes that are missing, e.g. after target/classes was cleaned.
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqu "$jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null
  done
  [ -d "$out/res" ] && resdirs+=(-S "$out/res")
  if [ -s "$out/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  -S "$base/src/main/res" "${resdirs[@]}" --extra-packages "$extra"

lib="$target/native/libafterfocus.so"
if [ ! -f "$lib" ] || [ -n "$(find "$base/stubs/native" -newer "$lib")" ]; then
  g++ -shared -fPIC -O2 -std=c++17 -I"$javahome/include" -I"$javahome/include/linux" \
    -I/usr/include/opencv4 "$base"/stubs/native/*.cpp -o "$lib" \
    -lopencv_imgproc -lopencv_core
fi
