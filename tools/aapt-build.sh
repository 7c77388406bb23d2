#!/usr/bin/env bash
# Android resources with Debian's aapt (v1): unpacks the AARs that Maven copied to target/aars,
# puts their classes into target/classes (androidx.test ones into target/test-classes), makes
# the app's R and resources.ap_ from src/main/res plus every AAR's res, writes a small R class
# for each AAR's package, and the config that tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
U=$T/aar-unpacked
R=$T/generated-sources/r
OUT=$T/res-out
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$U" "$T/classes" "$T/test-classes" "$R" "$OUT" "$T/assets"

jar_into() { unzip -q -o "$1" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.version' || [ $? = 11 ]; }

for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar)
  d=$U/$n
  [ -f "$d/.done" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  dest=$T/classes
  case $n in androidx.test*) dest=$T/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && jar_into "$j" "$dest"; done
  if [ -d "$d/res" ]; then
    # aapt v1: no <id> tag, no format on redefined android: attrs, no android:lStar (API 31).
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' \
      -e '/<attr name="android:lStar"/d' {} +
    # aapt v1 needs @+id for forward references outside values.
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  touch "$d/.done"
done

stamp=$OUT/.stamp
if [ -f "$stamp" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$U" -newer "$stamp" -print -quit)" ]; then
  exit 0
fi

res=(-S src/main/res)
for d in "$U"/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
rm -rf "$R"; mkdir -p "$R"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -A "$T/assets" -I "$FW" -J "$R" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"

# One R class for each AAR package, with just the symbols of its R.txt and the app's ids.
for d in "$U"/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  echo "$pkg $d/R.txt"
done | sort | awk '
  { files[$1] = files[$1] " " $2 }
  END { for (p in files) print p files[p] }' | while read -r pkg txts; do
  dir=$R/${pkg//.//}
  mkdir -p "$dir"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; typ[k] = $1; next }
    { k = $2 " " $3; if (k in seen) next; seen[k] = 1
      src = k
      if (!(src in val) && $3 ~ /_android_lStar$/) { src = $2 " " substr($3, 1, length($3) - 13) "lStar" }
      if (!(src in val)) next
      if (!($2 in cls)) { order[++n] = $2; cls[$2] = "" }
      cls[$2] = cls[$2] "    public static " typ[src] " " $3 " = " val[src] ";\n" }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], cls[order[i]]
      print "}" }' "$OUT/R.txt" $txts > "$dir/R.java"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=tw.telvotix.qrcode
EOF
touch "$stamp"
