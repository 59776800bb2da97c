#!/bin/bash
# Run by Maven in generate-sources: puts the classes of the AARs that Maven copied into
# target/aar on the class paths, compiles the app's and the AARs' resources with aapt into R.java
# and target/app.ap_, and writes the config through which Robolectric finds them.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar/x"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() packages=()
for aar in "$T"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$T/classes
    [ -f "$T/aar/main/$name.aar" ] || out=$T/test-classes
    dir=$T/aar/x/$name
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ "$out" = "$T/classes" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M AndroidManifest.xml -S res "${res[@]}" --auto-add-overlay \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_custom_package=com.free.music.audio.player
PROPS
