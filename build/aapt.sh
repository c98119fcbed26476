#!/usr/bin/env bash
# Unpacks the AARs, makes R with Debian's aapt from the app's and the AARs' resources,
# and puts the AARs' classes into target/classes. Args: <aar dir> <gen dir> <target dir>
set -e
aars=$1; gen=$2; target=$3
rm -rf "$target/aar-x" "$gen"; mkdir -p "$target/aar-x" "$gen" "$target/classes"
res_args=(); pkgs=()
for aar in "$aars"/*.aar; do
  d="$target/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
