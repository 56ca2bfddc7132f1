#!/bin/sh
# Unpacks the AAR dependencies that Maven copied to target/aar, then lets aapt make R and the
# resource package that Robolectric loads. Usage: aapt.sh TARGET_DIR
set -e
t=$1; cd "$t/aar"
for f in *.aar; do unzip -qo "$f" -d "${f%.aar}"; done
# Typekit's own "font" attribute clashes in format with the support library's: reuse the latter.
sed -i 's/format="string" name="font"/name="font"/' com.tsengvn.typekit/res/values/values.xml
res=; pk=
for d in */; do
  [ -d "${d}res" ] || continue
  res="$res -S $PWD/${d}res"
  pk="$pk:$(sed -n 's/.*package="\([a-zA-Z0-9_.]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)"
done
cd - >/dev/null
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res $res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" --extra-packages "${pk#:}"
