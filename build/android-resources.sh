#!/usr/bin/env bash
# $1 project base dir, $2 app package, $3 extra R packages (colon separated, may be empty)
set -euo pipefail
base=$1; appPkg=$2; extra=${3:-}
t="$base/target"
AAPT=${AAPT:-/usr/bin/aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if [ ! -x "$AAPT" ] || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "aapt or framework-res.apk missing: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
unzip_classes() { # jar dest
  unzip -q -o "$1" -d "$2"; rm -f "$2/META-INF/MANIFEST.MF"
}

rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res_args=(); pkgs=(); i=0
mapfile -t main_aars < <(split "$t/aar-compile.path")
for aar in "${main_aars[@]}"; do
  # numbered dirs: android.arch.{core,lifecycle,persistence.room}:runtime:1.1.1 are all runtime-1.1.1.aar
  i=$((i+1)); d="$t/aar/$(printf %03d $i)-$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip_classes "$d/classes.jar" "$t/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip_classes "$j" "$t/classes"; done
  # androidx.core (for flexbox) holds the resources support-compat 28 has; aapt refuses its enum attrs twice
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ "$aar" != */androidx/core/core/* ]]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$p" ] && [ "$p" != "$appPkg" ]; then pkgs+=("$p"); fi
done

# AARs only tests need (androidx.test:monitor, espresso-idling-resource from Robolectric)
mapfile -t test_aars < <(split "$t/aar-test.path")
for aar in "${test_aars[@]}"; do
  if printf '%s\n' "${main_aars[@]}" | grep -qxF "$aar"; then continue; fi
  d="$t/aar/test-$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip_classes "$d/classes.jar" "$t/test-classes"
done

if [ -n "$extra" ]; then IFS=: read -r -a extra_arr <<< "$extra"; pkgs=("${extra_arr[@]}" "${pkgs[@]}"); fi
extra_pkgs=$(printf '%s\n' "${pkgs[@]}" | awk '!seen[$0]++' | paste -sd: -)

asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$t/generated-sources/r" \
  --extra-packages "$extra_pkgs" \
  -F "$t/resources.ap_" 2> >(grep -v -e "nothing matches overlay file" -e "has no default translation" >&2)

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$appPkg
PROPS
echo "android-resources: ${#main_aars[@]} AARs, R for $appPkg:$extra_pkgs"
