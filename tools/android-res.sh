#!/usr/bin/env bash
# Resource step of the build (run by Maven in generate-sources): explodes the AARs, links the app's
# and the libraries' resources with Debian's aapt, writes the R classes and Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP_PKG=app.tfs
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
ANDROID_ALL="$1"
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/aar-ids/values $T/test-classes/com/android/tools

# 1. explode each AAR, put its classes on the class path, rewrite its res for aapt v1
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  [ -d "$d" ] && continue
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do   # META-INF kept: kotlinc reads its .kotlin_module files
    [ -f "$j" ] && { unzip -q -o "$j" -d $T/classes -x META-INF/MANIFEST.MF || [ $? -eq 11 ]; }
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
  fi
done

# 2. @macro/NAME references replaced by their values
if grep -rlq '<macro ' $T/aar/*/res/values*/ 2>/dev/null; then
  python3 - "$T" <<'PY'
import re, sys, glob
T = sys.argv[1]
macros = {}
files = glob.glob(T + '/aar/*/res/**/*.xml', recursive=True)
for f in files:
    s = open(f, encoding='utf-8').read()
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', s):
        macros[m.group(1)] = m.group(2)
for f in files:
    s = open(f, encoding='utf-8').read()
    if '@macro/' not in s and '<macro ' not in s:
        continue
    s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
    s = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], s)
    open(f, 'w', encoding='utf-8').write(s)
PY
fi

# 3. every id the AARs' R.txt declare, as one overlay
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  cat $T/aar/*/R.txt 2>/dev/null | awk '$1=="int" && $2=="id" {print $3}' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'; } > $T/aar-ids/values/ids.xml

# 4. the extra "android" package: public framework resources of SDK 35 that Debian's API 29 framework lacks
if [ ! -f $T/android-compat.apk ]; then
  C=$T/android-compat; rm -rf $C; mkdir -p $C/res/values $C/cls
  unzip -q -o "$ANDROID_ALL" 'android/R$*.class' -d $C/cls
  aapt dump resources $FRAMEWORK | sed -nE 's/.*spec resource 0x[0-9a-f]+ android:\^?([a-z]+)(-private)?\/([A-Za-z0-9_.]+):.*/\1 \3/p' | sort -u > $C/have.txt
  { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    for ty in attr bool color dimen id string; do
      javap -constants -cp $C/cls "android.R\$$ty" | sed -nE 's/.*public static final int ([A-Za-z0-9_]+) = (-?[0-9]+);.*/\1 \2/p' |
      while read -r name val; do
        grep -qx "$ty $name" $C/have.txt && continue
        printf '<public type="%s" name="%s" id="0x%08x"/>\n' $ty $name $((val & 0xffffffff)) >> $C/public.part
        case $ty in
          attr) echo "<attr name=\"$name\"/>";; bool) echo "<bool name=\"$name\">false</bool>";;
          color) echo "<color name=\"$name\">#00000000</color>";; dimen) echo "<dimen name=\"$name\">0dp</dimen>";;
          id) echo "<item type=\"id\" name=\"$name\"/>";; string) echo "<string name=\"$name\">$name</string>";;
        esac
      done
    done
    echo '</resources>'; } > $C/res/values/values.xml
  { echo '<?xml version="1.0" encoding="utf-8"?><resources>'; cat $C/public.part; echo '</resources>'; } > $C/res/values/public.xml
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $C/AndroidManifest.xml
  aapt package -f -x -M $C/AndroidManifest.xml -S $C/res -I $FRAMEWORK -F $T/android-compat.apk
fi

# 5. link: app res first, then every AAR's res as overlay
RES=(-S src/main/res)
for d in $T/aar/*/; do [ -d "$d/res" ] && RES+=(-S "$d/res"); done
RES+=(-S $T/aar-ids)
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK -I $T/android-compat.apk -J $T/generated-sources/r -F $T/resources.ap_ 2>&1 |
  grep -vE 'beyond type entryCount|larger than entry count|entry count inconsistent|Package not found for resource|^$' >&2 || true
[ -f $T/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }

# 6. library R classes extend the app's R classes (fields resolve through the superclass)
APP_R=$T/generated-sources/r/${APP_PKG//.//}/R.java
sed -i -E 's/public static final class ([a-z_]+) \{/public static class \1 {/' "$APP_R"
TYPES=$(sed -nE 's/^    public static class ([a-z_]+) \{.*/\1/p' "$APP_R")
PKGS=$(for m in $T/aar/*/AndroidManifest.xml; do sed -nE 's/.*package="([^"]+)".*/\1/p' "$m" | head -1; done; echo com.zenrirex.rblibv2; echo com.zenrirex.rblibv2.rbform; echo com.zenrirex.rblibv2.rbmedia)
for p in $(echo "$PKGS" | sort -u); do
  [ "$p" = "$APP_PKG" ] && continue
  f=$T/generated-sources/r/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for ty in $TYPES; do echo "    public static class $ty extends $APP_PKG.R.$ty {}"; done
    echo "}"; } > "$f"
done

# 7. Robolectric's config
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
P
