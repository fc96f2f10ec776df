#!/usr/bin/env bash
# Android steps that Maven has no plugin for: unpacks the AARs onto the class path, makes R with
# Debian's aapt (the app's res first, then each AAR's res) and the resource package Robolectric loads.
set -euo pipefail
base=$1; target=$2
aapt=${AAPT:-aapt}
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"

# Each AAR once: classes.jar and libs/*.jar into the class folder, res/ kept for aapt.
unpack() { # aar, class folder
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  [ -f "$dir/.done" ] && return 0
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    rm -rf "$dir/x"; mkdir -p "$dir/x"; unzip -qq -o "$jar" -d "$dir/x" || [ $? -eq 1 ]
    rm -f "$dir/x/META-INF/MANIFEST.MF" "$dir/x/module-info.class"
    for m in "$dir"/x/META-INF/*.kotlin_module; do [ -f "$m" ] && mv "$m" "$dir/x/META-INF/$name-$(basename "$m")"; done
    cp -r "$dir/x/." "$out/"; rm -rf "$dir/x"
  done
  if [ -d "$dir/res" ]; then # aapt v1 reads no aapt2-only forms
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<attr\s+format="[^"]*"\s+(name="android:[^"]+")#<attr $1#g; s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
  fi
  touch "$dir/.done"
}
mkdir -p "$target/classes/META-INF" "$target/test-classes/META-INF"
main_aars=$(tr -s '\n:' '\n\n' < "$target/aars-main.txt" | grep '\.aar$' || true)
test_aars=$(tr -s '\n:' '\n\n' < "$target/aars-test.txt" | grep '\.aar$' || true)
for a in $main_aars; do unpack "$a" "$target/classes"; done
for a in $test_aars; do echo "$main_aars" | grep -qxF "$a" || unpack "$a" "$target/test-classes"; done

# One R for the app and, with the same ids, for every package the code imports R from and each AAR.
res_args=(-S "$base/src/main/res")
packages=$(cat "$base/build/r-packages.txt")
for a in $main_aars; do
  dir="$target/aar/$(basename "$a" .aar)"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")
  [ -n "$pkg" ] && packages="$packages $pkg"
done
rm -rf "$target/res-pins"
python3 "$base/build/pin-types.py" "$target/res-pins" $(printf '%s\n' "${res_args[@]}" | grep -v '^-S$')
res_args+=(-S "$target/res-pins")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$(echo $packages | tr ' ' '\n' | sort -u | grep -vx com.ptu.photoeditor | paste -sd:)" \
  -F "$target/resources.ap_"

# kotlinc finds a Java class only at its package path under a source root: link each Java stand-in
# of stubs/<name>/ there (the Kotlin compile reads them from this folder; javac compiles stubs/).
rm -rf "$target/generated-sources/stubs-kt"
find "$base/stubs" -name '*.java' | while read -r f; do
  pkg=$(perl -ne 'if (/^\s*package\s+([\w.]+)\s*;/) { print $1; exit }' "$f")
  d="$target/generated-sources/stubs-kt/${pkg//.//}"; mkdir -p "$d"; ln -sf "$f" "$d/$(basename "$f")"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ptu.photoeditor
PROPS
