#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin has copied every AAR into target/aars/{main,test}/<groupId>.<artifactId>-<version>.aar
#
#  1. classes.jar (and libs/*.jar) of each main-scope AAR  -> target/classes      (compile + test class path)
#     classes.jar (and libs/*.jar) of each test-scope AAR  -> target/test-classes (test class path only)
#  2. res/ of each main-scope AAR, rewritten where aapt 1 (Debian's aapt, Android 10) cannot read aapt2-only syntax
#  3. aapt package: R.java for the app package and for every library package + a resources apk holding
#     the binary manifest, resources.arsc, compiled XML and assets
#  4. com/android/tools/test_config.properties on the test class path, which Robolectric reads
#
# usage: android-res.sh <basedir> <builddir> <app-package> [<aars to jetify>] [<in-house library packages>]
#   <aars to jetify>: comma-separated groupId.artifactId of support-library-era AARs (android.support.* references);
#   they are rewritten to androidx.* by Jetifier (jars copied to <builddir>/jetifier by maven-dependency-plugin)
set -euo pipefail

base=$1
build=$2
app_pkg=$3
jetify=${4:-}
own_pkgs=${5:-}  # comma-separated packages of this app's own libraries, which read their own R

fw_res=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aapt_bin=${AAPT:-aapt}
manifest=$base/src/main/AndroidManifest.xml
app_res=$base/src/main/res
app_assets=$base/src/main/assets

aars=$build/aars
work=$build/aapt
gen=$build/generated-sources/aapt
classes=$build/classes
test_classes=$build/test-classes
test_config_dir=$build/generated-test-resources/aapt

command -v "$aapt_bin" >/dev/null || { echo "android-res.sh: '$aapt_bin' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw_res" ] || { echo "android-res.sh: $fw_res missing: apt-get install android-framework-res" >&2; exit 1; }

command -v unzip >/dev/null || { echo "android-res.sh: unzip not found: apt-get install unzip" >&2; exit 1; }

rm -rf "$work" "$gen" "$test_config_dir"
mkdir -p "$work/res" "$work/aar/main" "$work/aar/test" "$gen" "$classes" "$test_classes" "$test_config_dir/com/android/tools"

# 0a. Jetifier, where asked for
if [ -n "$jetify" ]; then
  jcp=$(ls "$build"/jetifier/*.jar | paste -sd: -)
  jargs=()
  for ga in ${jetify//,/ }; do
    for a in "$aars"/main/"$ga"-[0-9]*.aar; do
      [ -f "$a" ] || { echo "android-res.sh: no AAR $ga to jetify" >&2; exit 1; }
      mv "$a" "$a.support"; jargs+=("$a.support" "$a")
    done
  done
  java -cp "$jcp" "$base/tools/Jetify.java" "${jargs[@]}"
fi

# 0b. unpack the AARs (zip files): classes.jar, libs/*.jar, res/, AndroidManifest.xml
for scope in main test; do
  for a in "$aars/$scope"/*.aar; do
    [ -f "$a" ] || continue
    d="$work/aar/$scope/$(basename "$a" .aar)"
    mkdir -p "$d"
    unzip -q -o "$a" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || [ $? -eq 11 ]  # 11: some names not matched
  done
done
aars=$work/aar

extract_jars() { # <aar dir> <dest>: unzip classes.jar and libs/*.jar, remember what was written
  local d=$1 dest=$2 j
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$dest"
    unzip -Z1 "$j" | grep -v '/$' | sed "s#^#$dest/#" >> "$build/aar-classes.lst"
  done
}

# 1. classes. First remove what an earlier run extracted (a version may have changed), keep javac's own output.
if [ -f "$build/aar-classes.lst" ]; then xargs -d '\n' rm -f < "$build/aar-classes.lst"; rm -f "$build/aar-classes.lst"; fi
for d in "$aars"/main/*/; do [ -d "$d" ] && extract_jars "$d" "$classes"; done
for d in "$aars"/test/*/; do [ -d "$d" ] && extract_jars "$d" "$test_classes"; done
rm -f "$classes/META-INF/MANIFEST.MF" "$test_classes/META-INF/MANIFEST.MF"

# 2. library resources and packages
res_args=()
pkgs=()
for d in "$aars"/main/*/; do
  name=$(basename "$d")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
  fi
  [ -d "$d/res" ] || continue
  [ -n "$(ls -A "$d/res")" ] || continue
  cp -r "$d/res" "$work/res/$name"
  # aapt2-only syntax that aapt 1 rejects:
  #   <id name="x"/>                             -> <item type="id" name="x"/>   (lifecycle 2.3+, savedstate 1.1+)
  #   <attr format="float" name="android:alpha"/> -> <attr name="android:alpha"/> (constraintlayout 2.0)
  find "$work/res/$name" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name=("[^"]*")[[:space:]]*/>#<item type="id" name=\1/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  res_args+=(-S "$work/res/$name")
done

# aapt 1 does not accept @id/x before @+id/x is seen (material 1.4 layouts do that):
# declare every @+id of the libraries' layouts/menus in one extra, lowest-priority overlay
mkdir -p "$work/ids/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$work/res"/*/layout* "$work/res"/*/menu* 2>/dev/null \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#' || true
  echo '</resources>'
} > "$work/ids/values/ids.xml"
res_args+=(-S "$work/ids")

extra=$(printf '%s\n' "${pkgs[@]}" ${own_pkgs//,/ } | sort -u | paste -sd: -)

app_res_args=()
[ -d "$app_res" ] && app_res_args=(-S "$app_res")
asset_args=()
[ -d "$app_assets" ] && asset_args=(-A "$app_assets")

# 3. aapt: first -S has the highest priority (app, then libraries in artifact order)
set -x
"$aapt_bin" package -f -m \
  -M "$manifest" \
  "${app_res_args[@]}" "${res_args[@]}" "${asset_args[@]}" \
  -I "$fw_res" \
  --auto-add-overlay \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$work/resources.ap_"
set +x

# 3b. aapt wrote a full copy of R.java (every resource) into each library package: ~2 MB each, 10 s of javac for
#     80 libraries. Library code only reads R fields at run time (getstatic, Class.getField), and the JVM resolves
#     those through superclasses, so each library R.<type> becomes an empty subclass of the app's R.<type>.
#     (set ANDROID_FULL_LIBRARY_R=1 to keep aapt's full copies)
app_r="$gen/${app_pkg//.//}/R.java"
if [ -z "${ANDROID_FULL_LIBRARY_R:-}" ]; then
  sed -i -E 's/^    public static final class ([a-z_]+) \{/    public static class \1 {/' "$app_r"
  types=$(grep -oE '^    public static class [a-z_]+ \{' "$app_r" | awk '{print $4}')
  for p in ${extra//:/ }; do
    {
      echo "/* generated by android-res.sh: resource ids live in $app_pkg.R */"
      echo "package $p;"
      echo "public final class R {"
      echo "    private R() {}"
      for t in $types; do echo "    public static final class $t extends $app_pkg.R.$t { private $t() {} }"; done
      echo "}"
    } > "$gen/${p//.//}/R.java"
  done
fi

# 4. Robolectric's "build system API" file (same keys as the Android Gradle plugin writes)
cat > "$test_config_dir/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$work/resources.ap_
android_custom_package=$app_pkg
EOF
echo "android-res.sh: R for $app_pkg + $(echo "$extra" | tr ':' '\n' | wc -l) library packages, apk $work/resources.ap_"
