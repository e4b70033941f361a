#!/usr/bin/env bash
# Run by pom.xml in generate-sources: Maven puts no AAR on a class path, so each AAR that
# maven-dependency-plugin copied to target/aar is unpacked, its classes go to target/classes,
# and Debian's aapt links the app's resources with the AARs' into R classes and target/res.apk.
set -e
mkdir -p target/classes target/generated-sources/r
res=; pkgs=; sep=
for aar in target/aar/*.aar; do
  d=target/aar/$(basename "$aar" .aar)
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs=$pkgs$sep$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"); sep=:
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $res -J target/generated-sources/r \
  -F target/res.apk --extra-packages "$pkgs"
