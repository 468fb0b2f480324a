#!/bin/bash
# Unpacks the AAR and apklib dependencies that Maven copied to target/aar: an AAR's classes go to
# target/classes, an apklib's sources to target/generated-sources/apklib; then aapt makes R for the
# app, for com.lantenia.libs and com.zenmerix.lawsbuddy, and for every library with resources, and
# the resource package Robolectric loads, with the app's assets.
set -e
t=target
res=() pk=(com.lantenia.libs com.zenmerix.lawsbuddy)
mkdir -p $t/classes $t/generated-sources/r $t/generated-sources/apklib
for a in $t/aar/*.aar $t/aar/*.apklib; do
  [ -f "$a" ] || continue
  d=${a%.*}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  [ -d "$d/src" ] && cp -r "$d/src/." $t/generated-sources/apklib/
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f $t/generated-sources/apklib/com/viewpagerindicator/{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  --extra-packages $extra -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
