#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path, and compiles the app's res/ with theirs through Debian's aapt into the
# R classes and the resource table that Robolectric loads (target/android/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aars/unpacked"
mkdir -p "$out/aars/unpacked" "$out/classes" "$out/test-classes/com/android/tools" \
  "$out/generated-sources/r" "$out/android"

res_dirs=()
packages=com.evrolor.ps_compose_image
for aar in "$out"/aars/compile/*.aar; do
  dir="$out/aars/unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  if [[ $(basename "$aar") == push-*.aar ]]; then
    # Umeng's push AAR is here for anet alone: its own classes, res and package stay out.
    unzip -q -o "$dir/classes.jar" 'anet/*' 'anetwork/*' -d "$out/classes"
    continue
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -q -o "$jar" -d "$out/classes"
  done
  [[ -d $dir/res ]] && res_dirs+=(-S "$dir/res")
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done

# Test-scope AARs (Robolectric's androidx.test ones): classes only, for the tests.
for aar in "$out"/aars/test/*.aar; do
  [[ -f $out/aars/compile/$(basename "$aar") ]] && continue
  dir="$out/aars/unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  unzip -q -o "$dir/classes.jar" -d "$out/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$out/generated-sources/r" -F "$out/android/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/android/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.evrolor.pushuo
PROPS
