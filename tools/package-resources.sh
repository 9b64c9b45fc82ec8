#!/usr/bin/env bash
# Packages src/main/res, src/main/assets and the manifest with Debian's aapt2 into
# target/cardomatic.ap_, the package Robolectric loads (src/test/resources/com/android/tools/
# test_config.properties names it). R.java stays the compiled R: the stable ids made from it give
# every resource in res/ its R.java number.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/resources
rm -rf "$out"
mkdir -p "$out"
awk '/public static final class/ { type = $5 }
     /public static final int/ { split($5, kv, "[=;]"); print "com.zalvarix.cardomatic:" type "/" kv[1] " = " kv[2] }' \
  src/main/java/com/zalvarix/cardomatic/R.java > "$out/stable-ids.txt"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -o target/cardomatic.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml \
  --stable-ids "$out/stable-ids.txt" \
  -A src/main/assets \
  "$out/res.zip"
