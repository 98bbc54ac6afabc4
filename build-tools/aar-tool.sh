#!/usr/bin/env bash
# AAR support for a plain Maven build (run from maven-antrun-plugin; see pom.xml).
#
#   aar-tool.sh explode <dir-with-.aar-files> <explode-dir> <classes-out-dir>
#       unpacks every <name>.aar into <explode-dir>/<name>/ and extracts its classes.jar
#       (+ libs/*.jar) into <classes-out-dir> (target/classes or target/test-classes), so the
#       AAR classes are on the compile and test class path.
#
#   aar-tool.sh aapt <manifest> <app-res-dir> <explode-dir> <r-java-out-dir> <resource-apk-out> [<assets-dir>] [<own-extra-packages a:b>]
#       compiles the app's res/ plus the res/ of every exploded AAR with Debian's aapt (v1)
#       against Debian's framework-res.apk; writes R.java for the app package and for every
#       AAR package (--extra-packages: same final ids everywhere) and the resource apk that
#       Robolectric loads (android_resource_apk in com/android/tools/test_config.properties).
#
# Needs: bash, coreutils, sed, find, the JDK's jar tool ($JAR, default: jar on PATH),
#        aapt + framework-res.apk:  apt-get install -y aapt android-framework-res
set -euo pipefail

JAR=${JAR:-jar}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

extract() { # <archive> <dest-dir>
  local archive dest
  archive=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
  dest=$2
  mkdir -p "$dest"
  (cd "$dest" && "$JAR" xf "$archive")
}

# AAR res/ is written for aapt2; rewrite the few constructs aapt v1 rejects (same meaning):
#  - <id name="x"/>                         -> <item type="id" name="x"/>
#  - <attr name="android:foo" format="..."/> inside a declare-styleable: drop the format
#    (aapt v1: 'Attribute "android:foo" has already been defined')
#  - forward references @id/x in layouts etc. -> @+id/x
#    (aapt v1: 'No resource found that matches the given name ... @id/x')
#  - <dimen name="x">30%</dimen>            -> <item name="x" type="dimen" format="fraction">30%</item>
#    (aapt v1: 'Fraction types not allowed'; material >= 1.6)
#  - res dirs qualified -v30 and up are DROPPED: they reference framework resources that the
#    API-29 framework-res.apk lacks (material 1.6 values-v31: @android:color/system_neutral1_1000).
#    On SDK 35 Robolectric then falls back to the unqualified values (e.g. no dynamic colours).
fix_res_for_aapt1() { # <res-dir>
  local res=$1
  [ -d "$res" ] || return 0
  find "$res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
  find "$res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id( [^>]*)/>#<item type="id"\1/>#g' \
    -e 's#<id( [^>]*)>[[:space:]]*</id>#<item type="id"\1/>#g' \
    -e 's#<attr([^>]*)[[:space:]]format="[^"]*"([^>]*name="android:[^"]*")#<attr\1\2#g' \
    -e 's#<attr([^>]*name="android:[^"]*"[^>]*)[[:space:]]format="[^"]*"#<attr\1#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  find "$res" -name '*.xml' -not -path '*/values*/*' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#"@id/#"@+id/#g'
}

cmd_explode() {
  local aars=$1 out=$2 classes=$3 f name d
  mkdir -p "$out" "$classes"
  # drop exploded AARs that are no longer dependencies (e.g. after a version change)
  for d in "$out"/*/; do
    [ -d "$d" ] || continue
    [ -f "$aars/$(basename "$d").aar" ] || rm -rf "$d"
  done
  [ -d "$aars" ] || return 0
  for f in "$aars"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    d=$out/$name
    if [ ! -f "$d/.exploded" ] || [ "$f" -nt "$d/.exploded" ]; then
      rm -rf "$d"
      extract "$f" "$d"
      fix_res_for_aapt1 "$d/res"
      touch "$d/.exploded"
    fi
    # (re)extract classes every run: cheap, and survives a deleted target/classes
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      extract "$j" "$classes"
    done
  done
  rm -rf "$classes/META-INF/MANIFEST.MF"
}

manifest_package() { # <AndroidManifest.xml>
  tr '\n\r\t' '   ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'
}

cmd_aapt() {
  local manifest=$1 app_res=$2 exploded=$3 gen=$4 apk=$5 assets=${6:-} own=${7:-} m d pkg extra
  command -v "$AAPT" >/dev/null 2>&1 || {
    echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
  [ -f "$FRAMEWORK_RES" ] || {
    echo "$FRAMEWORK_RES not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }

  # the app's res/ (maybe written for aapt2 too) gets the same fix-ups, on a copy
  local app_copy
  app_copy=$(dirname "$apk")/aapt-app-res
  rm -rf "$app_copy"; mkdir -p "$app_copy"
  [ -d "$app_res" ] && cp -R "$app_res"/. "$app_copy"/
  fix_res_for_aapt1 "$app_copy"

  local res_args=(-S "$app_copy") pkgs=() asset_args=()
  if [ -d "$exploded" ]; then
    while IFS= read -r m; do
      d=$(dirname "$m")
      pkg=$(manifest_package "$m")
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res_args+=(-S "$d/res")
        [ -n "$pkg" ] && pkgs+=("$pkg")
      fi
    done < <(find "$exploded" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | LC_ALL=C sort)
  fi
  [ -n "$own" ] && pkgs+=(${own//:/ })
  extra=$( ( [ ${#pkgs[@]} -gt 0 ] && printf '%s\n' "${pkgs[@]}" ) | LC_ALL=C sort -u | paste -sd: - )
  if [ -n "$assets" ] && [ -d "$assets" ]; then asset_args=(-A "$assets"); fi

  rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$apk")"; rm -f "$apk"
  echo "aapt: ${#res_args[@]} res args, extra packages: $extra"
  "$AAPT" package -f -m --auto-add-overlay \
    -M "$manifest" \
    "${res_args[@]}" \
    ${asset_args[@]+"${asset_args[@]}"} \
    -I "$FRAMEWORK_RES" \
    -J "$gen" \
    ${extra:+--extra-packages "$extra"} \
    -F "$apk"
}

case "${1:-}" in
  explode) shift; cmd_explode "$@" ;;
  aapt)    shift; cmd_aapt "$@" ;;
  *) echo "usage: $0 explode|aapt ..." >&2; exit 2 ;;
esac
