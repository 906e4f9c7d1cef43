#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes beside the app's
# (the test-only ones beside the test classes), and runs Debian's aapt over the app's and the
# AARs' resources: it writes R.java for the app, the ad SDK and each AAR, and the resources .ap_.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=com.elvador.ad
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  case $(basename "$dir") in
    androidx.test.*) classes=$target/test-classes ;;
    *) classes=$target/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  case $(basename "$dir") in androidx.test.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages=$packages:$pkg
  fi
done
app_res=()
[ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$packages" \
  -F "$target/resources.ap_"
