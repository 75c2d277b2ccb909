#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R and the resource package with
# Debian's aapt (run by Maven in generate-sources, after the AARs are copied to target/aars).
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/android
rm -rf $T/aar-res $T/generated-sources/aapt
mkdir -p $T/aar-res $T/generated-sources/aapt
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  case $name in monitor-*|espresso-*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
    done
    touch "$dir/.done"
  fi
  [ "$dest" = $T/test-classes ] && continue
  if [ -d "$dir/res" ]; then
    cp -r "$dir/res" "$T/aar-res/$name"
    # aapt v1 rejects <id name=".."/> and format= on android: attributes.
    find "$T/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' {} +
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# Library layouts use @id/ before they define it: declare every id up front.
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' $T/aar-res --include='*.xml' | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'
  echo '</resources>'
} > $T/aar-ids.xml
mkdir -p $T/aar-ids/values && mv $T/aar-ids.xml $T/aar-ids/values/ids.xml
args=()
for d in $T/aar-res/*; do args+=(-S "$d"); done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${args[@]}" -S $T/aar-ids -A src/main/assets \
  -J $T/generated-sources/aapt --custom-package com.bravolin.stickynotes \
  --extra-packages "$extra" -F $T/android/resources.ap_
