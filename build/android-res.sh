#!/usr/bin/env bash
# Turns the AAR dependencies that Maven resolved into things javac, kotlinc, surefire and
# Robolectric can use, then links the app's resources with Debian's aapt (Android 10).
#
# Called by exec-maven-plugin in generate-sources with:
#   $1  project base dir
#   $2  build dir (target)
#   $3  (optional) the android-all jar: when given, android-ext.sh builds a package of the public
#       framework resources newer than API 29 (android:lStar, android:color/system_*, ...) with
#       their real ids, and aapt gets it as a second -I, so AARs made for compileSdk 31+ link too
# Inputs written earlier in the same build by maven-dependency-plugin:build-classpath:
#   target/aar/main.list  AAR files of compile+runtime scope, in Maven's resolution order
#   target/aar/test.list  AAR files of test scope only (androidx.test:monitor, ...)
# Outputs:
#   target/aar/unpacked/<name>/           each AAR unpacked (res/, AndroidManifest.xml, R.txt, ...)
#   target/classes/                       classes of main AARs (classes.jar + libs/*.jar)
#   target/test-classes/                  classes of test AARs
#   target/generated-sources/aapt/        R.java for the app package and each AAR's package
#   target/aapt/resources.ap_             linked resources (resources.arsc + compiled XML + manifest)
#   target/aapt/R.txt                     text symbols
set -euo pipefail

BASE=${1:?base dir}
BUILD=${2:?build dir}
ANDROID_ALL_JAR=${3:-}
EXTRA_APP_PACKAGES=${4:-}   # more packages that get a copy of the app's R class
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

UNPACKED=$BUILD/aar/unpacked
GEN=$BUILD/generated-sources/aapt
OUT=$BUILD/aapt
rm -rf "$UNPACKED" "$GEN" "$OUT"
mkdir -p "$UNPACKED" "$GEN" "$OUT/lib-symbols" "$BUILD/classes" "$BUILD/test-classes"

# Read a build-classpath output file (entries separated by ':'), one path per line.
list() { [ -s "$1" ] && { tr ':' '\n' < "$1"; echo; } | sed '/^$/d' || true; }

# AARs are built with aapt2, which accepts a few forms that aapt 1 refuses. Rewrite them
# (in the unpacked copy only) into their aapt 1 equivalents; the meaning stays the same:
#   <id name="x"/>                          -> <item type="id" name="x"/>
#   <attr format="dimension" name="android:x"/> inside a styleable -> <attr name="android:x"/>
#     (the framework already defines android:x and its format)
#   ="@id/x" in layouts, xml, ...           -> ="@+id/x"
#     (aapt 1 wants an id defined before its first use, aapt2 does not care)
#   <dimen name="x">30%</dimen>            -> <item name="x" type="dimen" format="fraction">30%</item>
#   <macro name="m">value</macro> + @macro/m -> value written in place (aapt2 does the same)
aapt1_compat() {
  local f
  if grep -qs '<macro' "$1"/values/*.xml; then
    find "$1" -name '*.xml' -print0 | xargs -0 perl -0 -e '
      my (%m, %text);
      for my $f (@ARGV) { local $/; open my $h, "<", $f or die; $text{$f} = <$h>; close $h;
        while ($text{$f} =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $m{$1} = $2 } }
      for my $f (@ARGV) { my $t = $text{$f};
        $t =~ s{\s*<macro\s+name="[^"]+"\s*>.*?</macro>}{}gs;
        for (1..5) { last unless $t =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge }
        if ($t ne $text{$f}) { open my $h, ">", $f or die; print $h $t; close $h } }'
  fi
  find "$1" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{="\@id/}{="\@+id/}g' {} +
  for f in "$1"/values*/*.xml; do
    [ -f "$f" ] || continue
    perl -0pi -e '
      s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
      s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
      s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
      s{<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    ' "$f"
  done
}

res_args=()
unpack() { # $1 = aar file, $2 = where its classes go
  local aar=$1 classes_dir=$2 name dir pkg
  name=$(basename "$aar" .aar)
  dir=$UNPACKED/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes_dir"
  done
  rm -rf "$classes_dir/META-INF/MANIFEST.MF" "$classes_dir/module-info.class" "$classes_dir/META-INF/versions"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt1_compat "$dir/res"
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -f "$dir/R.txt" ]; then
    cat "$dir/R.txt" >> "$OUT/lib-symbols/$pkg.txt"
  fi
  return 0
}

while read -r aar; do unpack "$aar" "$BUILD/classes"; done < <(list "$BUILD/aar/main.list")
while read -r aar; do unpack "$aar" "$BUILD/test-classes"; done < <(list "$BUILD/aar/test.list")

includes=(-I "$FRAMEWORK_RES")
if [ -n "$ANDROID_ALL_JAR" ]; then
  bash "$(dirname "$0")/android-ext.sh" "$ANDROID_ALL_JAR" "$OUT/android-ext"
  includes+=(-I "$OUT/android-ext/android-ext.apk")
fi

args=(package -f -m --auto-add-overlay
  -M "$MANIFEST"
  "${includes[@]}"
  -J "$GEN"
  -F "$OUT/resources.ap_"
  --output-text-symbols "$OUT")
[ -d "$APP_RES" ] && args+=(-S "$APP_RES")   # first -S wins over the libraries' resources
args+=("${res_args[@]}")
[ -d "$APP_ASSETS" ] && args+=(-A "$APP_ASSETS")

echo "aapt ${args[*]}" > "$OUT/aapt-command.txt"
# (two packages with id 0x01 make aapt warn "ResTable_typeSpec entry count inconsistent": harmless)
"$AAPT" "${args[@]}" 2> >(grep -v 'entry count inconsistent' >&2)

app_pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
for pkg in $EXTRA_APP_PACKAGES; do
  mkdir -p "$GEN/${pkg//.//}"
  sed "s/^package $app_pkg;/package $pkg;/" "$GEN/${app_pkg//.//}/R.java" > "$GEN/${pkg//.//}/R.java"
done

# An R class for each library package, like Android's build tools make them: the names from the
# library's own R.txt, the values from the app's linked R.txt (aapt's --extra-packages would copy
# the whole app R into every package: 50+ copies of a 2 MB file).
missing=0
for sym in "$OUT"/lib-symbols/*.txt; do
  [ -f "$sym" ] || continue
  pkg=$(basename "$sym" .txt)
  [ "$pkg" = "$app_pkg" ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  sort -u -k2,2 -k3,3 "$sym" | awk -v pkg="$pkg" -v missfile="$OUT/lib-symbols/$pkg.missing" '
    FNR == NR {                                   # the app R.txt: remember the final values
      if ($1 == "int[]") { v = $0; sub(/^[^{]*\{/, "", v); sub(/\}.*$/, "", v); arr[$3] = v }
      else val[$2 " " $3] = $4
      next
    }
    {
      if ($2 != type) {
        if (type != "") print "  }"
        type = $2; print "  public static final class " type " {"; print "    private " type "() {}"
      }
      if ($1 == "int[]") {
        if (!($3 in arr)) { print $0 > missfile; next }
        print "    public static final int[] " $3 " = {" arr[$3] "};"
      } else {
        if (!(($2 " " $3) in val)) { print $0 > missfile; next }
        print "    public static final int " $3 " = " val[$2 " " $3] ";"
      }
    }
    BEGIN { print "package " pkg ";"; print "public final class R {"; print "  private R() {}" }
    END { if (type != "") print "  }"; print "}" }
  ' "$OUT/R.txt" - > "$GEN/${pkg//.//}/R.java"
  [ -f "$OUT/lib-symbols/$pkg.missing" ] && missing=$((missing + $(wc -l < "$OUT/lib-symbols/$pkg.missing")))
done
echo "android-res.sh: linked $(( ${#res_args[@]} / 2 )) AAR res folders; R classes for $(ls "$OUT"/lib-symbols/*.txt 2>/dev/null | wc -l) library packages" \
     "($missing R.txt names of other library versions left out: $OUT/lib-symbols/*.missing)"
