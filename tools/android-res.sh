#!/usr/bin/env bash
# Android side of the Maven build; exec-maven-plugin runs it at generate-sources, after
# maven-dependency-plugin has copied the AARs to target/aar/{main,test}.
#   1. installs Debian's aapt and android-framework-res when missing (apt-get; root or sudo);
#   2. unpacks every AAR; puts the classes.jar (and libs/*.jar) of main AARs into target/classes
#      and of test AARs (androidx.test monitor, ...) into target/test-classes, so they are on
#      Maven's class paths;
#   3. runs aapt over src/main/res + every AAR's res/ (app first: it wins) against
#      framework-res.apk: R.java for the manifest package, for EXTRA_PACKAGES and for each AAR
#      package that has resources or whose classes use its R, all with the same ids, into
#      target/generated-sources/aapt; and target/android/resources.ap_ (binary manifest +
#      resources.arsc + res + assets) that Robolectric loads (see test_config.properties).
# Usage: android-res.sh BASEDIR [TARGET_DIR] [EXTRA_PACKAGES colon-separated]
set -euo pipefail

BASEDIR=$(cd "${1:?usage: android-res.sh BASEDIR [TARGET] [EXTRA_PACKAGES]}" && pwd)
TARGET=${2:-$BASEDIR/target}
EXTRA_PACKAGES=${3:-}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AAR=$TARGET/aar
OUT=$TARGET/android
GEN=$TARGET/generated-sources/aapt
APK=$OUT/resources.ap_
STAMP=$OUT/.stamp

[ -f "$MANIFEST" ] || { echo "android-res: $MANIFEST is missing" >&2; exit 1; }

# 1. tools
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  echo "android-res: installing aapt and android-framework-res (Debian packages)"
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  export DEBIAN_FRONTEND=noninteractive
  $SUDO apt-get update -qq
  $SUDO apt-get install -y -qq aapt android-framework-res >/dev/null
fi

# up to date? (inputs: manifest, res, assets, the copied AARs, this script)
inputs=("$MANIFEST" "${BASH_SOURCE[0]}")
[ -d "$AAR" ] && inputs+=("$AAR")
[ -d "$RES" ] && inputs+=("$RES")
[ -d "$ASSETS" ] && inputs+=("$ASSETS")
if [ -f "$STAMP" ] && [ -f "$APK" ] && [ -d "$TARGET/classes" ] \
    && [ -z "$(find "${inputs[@]}" -newer "$STAMP" -print -quit)" ]; then
  echo "android-res: up to date"
  exit 0
fi
mkdir -p "$OUT" "$TARGET/classes" "$TARGET/test-classes"

# 2. AARs: unpack, classes onto the class paths; collect res dirs and R packages
res_args=()
[ -d "$RES" ] && res_args+=(-S "$RES")
packages=()
[ -n "$EXTRA_PACKAGES" ] && IFS=: read -r -a packages <<< "$EXTRA_PACKAGES"
for scope in main test; do
  [ -d "$AAR/$scope" ] || continue
  classes=$TARGET/classes
  [ "$scope" = test ] && classes=$TARGET/test-classes
  for aar in "$AAR/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$OUT/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ "$scope" = main ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$pkg")
    elif [ -f "$dir/classes.jar" ] && grep -aq "${pkg//.//}/R\\$" <(unzip -p "$dir/classes.jar"); then
      packages+=("$pkg")
    fi
  done
done
extra=$(printf '%s\n' "${packages[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)

# 3. aapt
rm -rf "$GEN"
mkdir -p "$GEN"
asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$APK"
touch "$STAMP"
echo "android-res: R for $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)${extra:+:$extra}; $APK"
