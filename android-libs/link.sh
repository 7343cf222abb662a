#!/usr/bin/env bash
# Unpacks each copied AAR, puts its classes into target/classes, and links the app's resources
# with the libraries' through Debian's aapt: R.java for the app and each library, the resource
# table and assets Robolectric loads, and the test_config.properties that points Robolectric at them.
set -euo pipefail
target=$1; root=$(cd "$2" && pwd); framework=$3
classes=$target/classes; aar=$target/aar; gen=$target/generated-sources/r
rm -rf "$aar" "$gen"; mkdir -p "$classes" "$aar" "$gen"
res_args=()
for f in "$target"/aars/*.aar; do
  name=$(basename "$f" .aar); dir=$aar/$name
  mkdir -p "$dir" && (cd "$dir" && jar xf "$f")
  [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects <id name="x"/> in values.xml
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
done
find "$classes/META-INF" -type f ! -name "*.kotlin_module" -delete  # Kotlin finds the ktx top-level functions through *.kotlin_module
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" -I "$framework" \
  -F "$target/resources.ap_" \
  --extra-packages androidx.core:androidx.recyclerview:androidx.constraintlayout.widget:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:com.google.zxing.client.android
mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.sellerex.id
PROPS
