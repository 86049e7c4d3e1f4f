#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
#  1. unpack each AAR (target/aars/<scope>/*.aar, copied by maven-dependency-plugin) and put its classes on
#     the class path (target/classes, or target/test-classes for test AARs);
#  2. rewrite the AAR resources that Debian's aapt 1 can't read (they are built for aapt2);
#  3. build target/fwextra.apk: the public attrs of android-all's android.R.attr that framework-res 29 lacks,
#     with their real ids, so that resources which name them link;
#  4. aapt: the app's res + assets + the AARs' res -> target/resources.ap_ (Robolectric's binary resources)
#     and R.java for com.telrovan.mcscan; each library package gets an R whose nested classes extend the app's.
# Usage: android-prepare.sh <basedir> <target dir> <android-all jar>
set -euo pipefail
BASE=$1 TARGET=$2 ANDROID_ALL=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.telrovan.mcscan
for tool in aapt unzip javap; do
  command -v $tool >/dev/null || { echo "android-prepare: $tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-prepare: $FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

AARS=$TARGET/aar
GEN=$TARGET/generated-sources/aapt
rm -rf "$AARS" "$GEN"
mkdir -p "$AARS" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

# 1. AARs
RES_ARGS=()
for scope in compile runtime provided test; do
  [ -d "$TARGET/aars/$scope" ] || continue
  out=$TARGET/classes
  [ $scope = test ] && out=$TARGET/test-classes
  for aar in "$TARGET/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$AARS/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -d "$out" -x "META-INF/MANIFEST.MF" 2>/dev/null || [ $? = 11 ]; }
    done
    if [ $scope != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES_ARGS+=(-S "$dir/res")
    fi
  done
done

# 2. aapt 1 rewrites of aapt2-era resources
find "$AARS" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regex '.*-v\(3[0-9]\|[4-9][0-9]\)$' -prune -exec rm -rf {} +
find "$AARS" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr[^>]*name="android:[^"]+")[^>]*format="[^"]*"#\1#g; s#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' \
  -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
find "$AARS" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

# 3. fwextra.apk
FW=$TARGET/fwextra
rm -rf "$FW"; mkdir -p "$FW/res/values"
aapt dump resources "$FRAMEWORK" 2>/dev/null | sed -n -E 's#.*spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+):.*#\1#p' | sort -u > "$FW/known"
javap -constants -cp "$ANDROID_ALL" 'android.R$attr' | sed -n -E 's#.*static final int ([A-Za-z0-9_]+) = ([0-9-]+);#\1 \2#p' | sort > "$FW/all"
{
  echo '<resources>'
  join -v 1 "$FW/all" "$FW/known" | while read -r name id; do
    printf '<public type="attr" name="%s" id="0x%08x"/><attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n' "$name" "$id" "$name"
  done
  echo '</resources>'
} > "$FW/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$FW/AndroidManifest.xml"
aapt package -f -x -M "$FW/AndroidManifest.xml" -S "$FW/res" -F "$TARGET/fwextra.apk" 2>&1 | grep -v 'is beyond type entryCount' || true

# 4. aapt: app resources, assets and R
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" -I "$TARGET/fwextra.apk" -J "$GEN" -F "$TARGET/resources.ap_" 2>&1 | grep -v 'is beyond type entryCount' || true
[ -f "$TARGET/resources.ap_" ] || { echo "android-prepare: aapt failed" >&2; exit 1; }
R_JAVA=$GEN/${APP_PACKAGE//.//}/R.java
sed -i -E 's/public static final class/public static class/' "$R_JAVA"
classes=$(sed -n -E 's/^\s*public static class ([a-z_]+) \{/\1/p' "$R_JAVA")
for manifest in "$AARS"/*/AndroidManifest.xml; do
  sed -n -E 's/.*package="([^"]+)".*/\1/p' "$manifest" | head -1
done | sort -u | grep -vx "$APP_PACKAGE" | while read -r pkg; do
  dir=$GEN/${pkg//.//}; mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for c in $classes; do echo "  public static final class $c extends $APP_PACKAGE.R.$c {}"; done
    echo "}"
  } > "$dir/R.java"
done
