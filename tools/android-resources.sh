#!/usr/bin/env bash
# Makes the AARs usable by javac/kotlinc/Robolectric and compiles Android resources with Debian's aapt.
#   1. unpacks each AAR listed by maven-dependency-plugin:build-classpath into target/aar/<name>/
#      and extracts its classes.jar (+ libs/*.jar) into target/classes (test-scope AARs: target/test-classes)
#   2. aapt: R.java for the app package and for every AAR package with an R.txt -> target/generated-sources/android
#            target/resources.ap_ (binary resources + manifest) for Robolectric's binary resources mode
#   3. target/test-classes/com/android/tools/test_config.properties pointing Robolectric at both
# Usage (run by exec-maven-plugin): android-resources.sh <basedir> <build dir> <android-all jar> [pkg:pkg…]
#   the optional 4th argument names more packages that get an R class of the app's resources
# Needs: apt-get install aapt android-framework-res
set -euo pipefail
base=$1 out=$2 android_all=$3 app_extra=${4:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
work=$out/android-res
gen=$out/generated-sources/android
apk=$out/resources.ap_

command -v "$AAPT" >/dev/null || { echo "error: $AAPT not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "error: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }
manifest_package() { sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$1"; }
UNZIP=${UNZIP:-unzip}
extract() { # extract <zip> <dir>
  mkdir -p "$2"
  if command -v "$UNZIP" >/dev/null; then "$UNZIP" -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi   # no unzip: the JDK's jar tool (slower)
}
app_package=$(manifest_package "$manifest")

# 1. AARs -------------------------------------------------------------------------------------
rm -rf "$out/aar" "$out/aar-test" "$work" "$gen" "$apk"
unpack_aars() { # unpack_aars <list file from build-classpath> <unpack dir> <classes dir>
  [ -s "$1" ] || return 0
  local aar name
  { tr ":" "\n" < "$1"; echo; } | while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    extract "$aar" "$2/$name"
    for jar in "$2/$name/classes.jar" "$2/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then extract "$jar" "$3"; fi
    done
  done
  rm -rf "$3/META-INF/MANIFEST.MF" "$3/module-info.class" "$3/META-INF/versions"
}
unpack_aars "$out/aar-main.txt" "$out/aar" "$out/classes"
unpack_aars "$out/aar-test.txt" "$out/aar-test" "$out/test-classes"

# 2. Resources --------------------------------------------------------------------------------
mkdir -p "$work/lib-res" "$gen"
# The app's res first (aapt: the leftmost -S wins), then each AAR's res/, copied because aapt 1
# does not know aapt2's <id name="x"/> shorthand that newer AARs use.
res_args=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
packages=()
[ -n "$app_extra" ] && IFS=: read -r -a packages <<<"$app_extra"
for lib in "$out"/aar/*/; do
  [ -d "$lib" ] || continue
  lib=${lib%/}; name=$(basename "$lib")
  if [ -d "$lib/res" ]; then
    cp -r "$lib/res" "$work/lib-res/$name"
    res_args+=(-S "$work/lib-res/$name")
  fi
  [ -d "$lib/assets" ] && asset_args+=(-A "$lib/assets")
  # An AAR with a non-empty R.txt reads its own R class at run time: generate it.
  if [ -s "$lib/R.txt" ]; then
    p=$(manifest_package "$lib/AndroidManifest.xml")
    [ -n "$p" ] && [ "$p" != "$app_package" ] && packages+=("$p")
  fi
done
find "$work/lib-res" -path '*/values*' -name '*.xml' -exec \
  sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

# framework-res.apk is Android 10 (API 29). Declare the public framework attrs added since then
# (e.g. android:lStar, used by androidx.core) with their real ids, read from android-all's
# android.R$attr, in a stub "android" package that aapt loads before framework-res.apk.
last=$("$AAPT" dump resources "$FRAMEWORK_RES" | sed -n 's/^ *spec resource 0x\(0101[0-9a-f]*\) android:attr\/.*/\1/p' | tail -n1)
mkdir -p "$work/framework-extra/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$work/framework-extra/AndroidManifest.xml"
{
  echo '<resources>'
  javap -constants -cp "$android_all" 'android.R$attr' \
    | sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);.*/\1 \2/p' \
    | while read -r n id; do
        if [ "$id" -gt $((16#$last)) ]; then
          printf '  <attr name="%s"/>\n  <public type="attr" name="%s" id="0x%08x"/>\n' "$n" "$n" "$id"
        fi
      done
  echo '</resources>'
} > "$work/framework-extra/res/values/attrs.xml"
"$AAPT" package -f -x -M "$work/framework-extra/AndroidManifest.xml" -S "$work/framework-extra/res" \
  -F "$work/framework-extra.apk"

# aapt warns "entry index ... beyond type entryCount" for each stub attr it resolves: noise, filtered.
extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
"$AAPT" package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  -I "$work/framework-extra.apk" -I "$FRAMEWORK_RES" \
  -J "$gen" -F "$apk" ${extra[@]+"${extra[@]}"} \
  2> >(grep -v -e 'ResourceType W' -e '^$' >&2)

# BuildConfig, as the Android Gradle plugin would generate it (unless the sources already have one).
bc_dir=$gen/$(echo "$app_package" | tr . /)
if [ -z "$(find "$base/src/main" -name 'BuildConfig.java' -o -name 'BuildConfig.kt' | head -n1)" ]; then
  version_code=$(sed -n '/android:versionCode="/{s/.*android:versionCode="\([^"]*\)".*/\1/p;q}' "$manifest")
  version_name=$(sed -n '/android:versionName="/{s/.*android:versionName="\([^"]*\)".*/\1/p;q}' "$manifest")
  mkdir -p "$bc_dir"
  cat > "$bc_dir/BuildConfig.java" <<JAVA
package $app_package;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "$app_package";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = ${version_code:-1};
  public static final String VERSION_NAME = "${version_name:-1.0}";
}
JAVA
fi

# 3. Tell Robolectric where the manifest and the compiled resources are ------------------------
cfg=$out/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$cfg")"
cat > "$cfg" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$app_package
PROPS
echo "android-resources: $(ls "$out/aar" 2>/dev/null | wc -l) AARs + $(ls "$out/aar-test" 2>/dev/null | wc -l) test AARs unpacked; R for $app_package + ${#packages[@]} library packages; $(basename "$apk") $(wc -c < "$apk") bytes"
