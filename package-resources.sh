#!/usr/bin/env bash
# Packages src/main/res into target/resources.ap_ with Debian's aapt, each resource pinned to the
# number that R.java (the R the code compiles against) gives it.
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
R=src/main/java/com/zennolor/avc/diga/blurayremote2012/R.java
rm -rf target/r-names target/r-pins
mkdir -p target/r-names target/r-pins/values
# 1. the names the resources hold
aapt package -f -m -J target/r-names -M src/main/AndroidManifest.xml -S src/main/res -I "$FW"
# 2. each of them that R.java has, pinned to R.java's number
awk '$4 == "class" { type = $5 }
     $4 == "int" { split($5, kv, "="); sub(";", "", kv[2])
       if (FNR == NR) { id[type "/" kv[1]] = kv[2] }
       else if ((type "/" kv[1]) in id) {
         printf "<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, kv[1], id[type "/" kv[1]]
         if (type == "id") printf "<item type=\"id\" name=\"%s\"/>\n", kv[1] } }
     BEGIN { print "<resources>" } END { print "</resources>" }' \
  "$R" "$(find target/r-names -name R.java)" > target/r-pins/values/public.xml
# 3. the package
aapt package -f -M src/main/AndroidManifest.xml -S target/r-pins -S src/main/res --auto-add-overlay -I "$FW" -F target/resources.ap_
