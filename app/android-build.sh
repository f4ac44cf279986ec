#!/usr/bin/env bash
# Run by Maven (generate-sources). Makes, with Debian's aapt, R for the app and for every library
# package and the resource table, from the app's res and the res of each AAR that libs unzipped;
# writes Robolectric's test_config.properties; and makes the certificate, trust store and hosts file
# that point www.smule.com at the site stand-in (stubs/server) on this machine.
set -euo pipefail
cd "$(dirname "$0")"
aars=../libs/target/aars
mkdir -p target/generated-sources/r target/test-classes/com/android/tools

res=(-S src/main/res)
packages=()
for dir in "$aars"/*/; do
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    [ -d "$dir/res" ] || continue
    # aapt v1 does not read some newer syntax of the libraries' res.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's/="@id\//="@+id\//g' {} +
    res+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" --extra-packages "$extra" \
    -J target/generated-sources/r -F target/resources.ap_

here=$(pwd)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_resources=$here/src/main/res
android_merged_assets=$here/src/main/assets
android_resource_apk=$here/target/resources.ap_
android_custom_package=com.dravanex.smuledownloader
PROPS

printf '127.0.0.1 www.smule.com\n127.0.0.1 localhost\n' > target/hosts
if [ ! -f target/site-trust.p12 ]; then
    keytool -genkeypair -keystore target/site.p12 -storepass changeit -alias site -keyalg RSA \
        -dname CN=www.smule.com -ext SAN=dns:www.smule.com -validity 3650 -noprompt
    keytool -exportcert -keystore target/site.p12 -storepass changeit -alias site -file target/site.cer
    keytool -importcert -keystore target/site-trust.p12 -storepass changeit -alias site \
        -file target/site.cer -noprompt
fi
