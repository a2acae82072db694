#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) right after maven-dependency-plugin:build-classpath
# wrote every type=aar dependency, direct and transitive, to target/aars.txt. For each AAR: merge its
# classes.jar into target/classes (so javac and surefire see it) and collect its res/. Then Debian's aapt
# builds R.java for the app and every library package plus a binary resource APK, and the properties
# file that tells Robolectric where the manifest and that APK are.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-$PWD/target}
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=() n=0
IFS=: read -ra aars < "$T/aars.txt" || true   # the file has no trailing newline
for f in "${aars[@]}"; do
  n=$((n+1)) d=$T/aar/$n-$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 predates what newer AARs use: <id name=.../> (lifecycle 2.3, savedstate 1.1), a format on
    # an android: attr (constraintlayout 2), @id/ naming an id declared further down (material 1.3+)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id /<item type="id" /g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -s "$d/R.txt" ] && [ -n "$p" ]; then pkgs+=("$p"); fi
done
rm -f "$T/classes/module-info.class"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.alrevex.deezalarm
PROPS
