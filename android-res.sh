#!/bin/sh
# Unpacks the AAR dependencies onto the class path and builds R and the resource APK with aapt.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
S="-S src/main/res"; P=""
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "${P#:}:com.mm.android.playmodule:com.mm.android.logic:com.facebook" -F $t/resources.ap_
