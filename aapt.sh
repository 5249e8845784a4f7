#!/usr/bin/env bash
# Android resource step for a plain Maven build (run by exec-maven-plugin in generate-sources).
#   aapt.sh <basedir> <build-dir> <aar-list> <app-package>
# <aar-list>: the AAR files of the build, ':'-separated, in Maven's resolution order
# (maven-dependency-plugin:build-classpath with includeTypes=aar).
# For each AAR: unpack it to target/aar/NNN-name, unzip its classes.jar and libs/*.jar into
# target/classes (so they are on the compile and the test class path), and, if it has resources,
# add its res/ to aapt (-S) and its package to --extra-packages.
# Then aapt (aapt1, Debian) compiles the app manifest + all res against Debian's framework-res.apk
# into target/resources.ap_ and writes R.java for the app and for every library package into
# target/generated-sources/r; finally it writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
base=$1; T=$2; list=$3; app_pkg=$4
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack() {  # unpack ZIP $1 into dir $2 (unzip if present, else the JDK's jar tool)
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi
}

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=(-S "$base/src/main/res")
pkgs=()
i=0
IFS=: read -r -a aars < "$list" || true  # the file has no final newline
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  i=$((i + 1))
  d=$T/aar/$(printf %03d "$i")-$(basename "$aar" .aar)
  unpack "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unpack "$j" "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    res+=(-S "$d/res")
    if [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
set +o pipefail  # drop aapt's "nothing matches overlay file ..., for flavor watch-v20" notes
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$T/resources.ap_" 2>&1 | { grep -v 'nothing matches overlay file' || true; }
rc=${PIPESTATUS[0]}; set -o pipefail
[ "$rc" -eq 0 ] || { echo "aapt failed ($rc)" >&2; exit "$rc"; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$app_pkg
EOF
echo "aapt.sh: $i AARs, ${#pkgs[@]} with resources; R.java for $app_pkg + ${#pkgs[@]} library packages"
