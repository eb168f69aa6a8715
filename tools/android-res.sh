#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aar-files into what a plain Maven + Robolectric build needs:
#  - their classes (classes.jar, libs/*.jar) unpacked into target/classes (on the compile and test class paths)
#  - one resource APK built by Debian's aapt (v1, Android 10) from src/main/res + every AAR's res,
#    linked against the API 29 framework-res.apk, and R.java for the app and every library package
#  - Robolectric's com/android/tools/test_config.properties (binary resources mode)
# usage: android-res.sh BASEDIR TARGETDIR APP_PACKAGE [EXTRA_R_PACKAGES colon-separated]
set -euo pipefail
BASE=$1 T=$2 PKG=$3 EXTRA=${4:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
X=$T/aar APPRES=$T/app-res RDIR=$T/generated-sources/r ASSETS=$T/assets
rm -rf "$X" "$APPRES" "$RDIR" "$ASSETS"
mkdir -p "$X" "$RDIR" "$ASSETS" "$T/classes" "$T/test-classes/com/android/tools"

# 1. unpack AARs; their classes go to target/classes
for f in "$T"/aar-files/*.aar; do unzip -qo "$f" -d "$X/$(basename "$f" .aar)"; done
for j in "$X"/*/classes.jar "$X"/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
done

# 2. make AAR resources digestible for aapt v1 + API 29 framework
rm -rf "$X"/*/res/*-v3[0-9]                       # resources for API 30+ only
find "$X" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<id name=#<item type="id" name=#g' \
  -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
# android:lStar (API 31, androidx.core >= 1.7) becomes a local attr, so that
# R.styleable.ColorStateListItem_android_lStar still exists; format= on android: attrs, <id> and
# percentages in <dimen> are aapt2-only

# 3. app resources: aapt v1 has no "navigation" type -> compile nav graphs as res/xml (R.navigation aliased below)
cp -r "$BASE/src/main/res" "$APPRES"
if [ -d "$APPRES/navigation" ]; then
  mkdir -p "$APPRES/xml"; mv "$APPRES"/navigation/* "$APPRES/xml/"; rmdir "$APPRES/navigation"
fi
{ grep -rl '@navigation/' "$APPRES" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
# aapt v1 rejects @id/x before @+id/x: declare every referenced id up front
mkdir -p "$APPRES/values"
{ echo '<resources>'
  { grep -rhoE --include='*.xml' '@\+?id/[A-Za-z0-9_]+' "$APPRES" "$X"/*/res 2>/dev/null || true; } \
    | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$APPRES/values/zz_generated_ids.xml"

# 4. aapt (Robolectric reads the assets from the resource apk)
for a in "$X"/*/assets "$BASE/src/main/assets"; do [ -d "$a" ] && cp -r "$a"/. "$ASSETS"/; done
pkgs=$(sed -nE 's/.*[[:space:]]package="([^"]+)".*/\1/p' "$X"/*/AndroidManifest.xml | sort -u | paste -sd: -)
[ -n "$EXTRA" ] && pkgs="$pkgs:$EXTRA"
res=(); for r in "$X"/*/res; do [ -d "$r" ] && res+=(-S "$r"); done
aapt package -f -m --auto-add-overlay --no-crunch --min-sdk-version 21 \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  --custom-package "$PKG" --extra-packages "$pkgs" \
  -S "$APPRES" "${res[@]}" -A "$ASSETS" -J "$RDIR" -F "$T/resources.ap_"
find "$RDIR" -name R.java -exec perl -0pi -e \
  's/(public static final class )xml( \{[^}]*\})/$1xml$2\n    $1navigation$2/' {} +

# 5. Robolectric config
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$ASSETS
android_custom_package=$PKG
CFG
