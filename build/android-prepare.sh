#!/usr/bin/env bash
# Android steps that Maven has no plugin for: unpack the AARs' classes onto the class path, link the
# resources with aapt into R.java and an .ap_ file, and tell Robolectric where they are.
# Usage: android-prepare.sh <target dir>   (run by exec-maven-plugin at generate-sources)
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
work=$target/aar-unpacked
gen_r=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$work" "$target/classes" "$target/test-classes" "$gen_r"

# AndroidAnnotations regenerates its classes whenever a source changed (a stale one stops it).
src_stamp=$target/sources.stamp
if [ ! -f "$src_stamp" ] || [ -n "$(find "$base/src/main/java" "$base/stubs/src" "$base/pom.xml" -newer "$src_stamp" | head -1)" ]; then
  rm -rf "$target/generated-sources/aa" "$target/maven-status/maven-compiler-plugin/compile/aa-generate"
  touch "$src_stamp"
fi
mkdir -p "$target/generated-sources/aa"

unpack() { # unpack <aar> <classes dir>
  local aar=$1 out=$2 dir=$work/$(basename "$1" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar")
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && unzip -qo "$jar" -x 'META-INF/*' || [ $? -eq 11 ])
  done
  return 0
}

res_args=() asset_args=() packages=()
for aar in "$aars"/main/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$work/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ] && asset_args+=(-A "$dir/assets")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$aars"/test/*.aar; do
  [ -f "$aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

# Resources: the app's, the library stand-ins', then each AAR's (overlays); assets: the app's and each AAR's.
stamp=$target/aapt.stamp
newest=$(find "$base/src/main/res" "$base/stubs/res" "$base/src/main/AndroidManifest.xml" "$aars/main" "$0" -newer "$stamp" 2>/dev/null | head -1 || true)
if [ ! -f "$stamp" ] || [ -n "$newest" ]; then
  extra=$(IFS=:; echo "br.com.ixnorio.primelanlib:${packages[*]}")
  rm -rf "$gen_r"; mkdir -p "$gen_r"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -S "$base/stubs/res" "${res_args[@]}" \
    -A "$base/src/main/assets" "${asset_args[@]}" \
    -I "$framework" -J "$gen_r" --extra-packages "$extra" \
    -F "$target/resources.ap_"
  # ids are inlined constants: classes compiled against old ids must be recompiled
  rm -rf "$target/maven-status/maven-compiler-plugin" "$target/classes/br" "$target/generated-sources/aa"
  mkdir -p "$target/generated-sources/aa"
  touch "$stamp"
fi

# Robolectric's binary resource mode reads these three keys.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=br.com.ixnorio.primespotcity
EOF
