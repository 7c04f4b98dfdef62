#!/usr/bin/env bash
# Unpacks the library AARs onto the class paths and has aapt build R and the resource table.
# Run by Maven (exec-maven-plugin) in generate-sources, after the AARs were copied to target/.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/aapt

unpack() { # $1 folder of AARs, $2 class folder
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$t/aar/$(basename "$f" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack $t/aar-files $t/classes
unpack $t/aar-test-files $t/test-classes

res=(-S src/main/res)
pkgs=()
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/aapt/resources.ap_
