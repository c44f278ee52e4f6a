#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies that Maven copied into target/, puts their classes on
# the class path, and runs Debian's aapt over the app's and the libraries' resources to make R.
# Usage: prepare-android.sh <project dir> <build dir>
set -e
base="$1"; out="$2"
cd "$out"
mkdir -p aars classes test-classes r-out generated-sources/r
unpack() { # <copied files dir> <classes dir>
    for f in "$1"/*; do
        [ -f "$f" ] || continue
        n=$(basename "$f"); n=${n%.*}
        [ -d "aars/$n" ] || unzip -qo "$f" -d "aars/$n"
        if [ -f "aars/$n/classes.jar" ]; then unzip -qn "aars/$n/classes.jar" -d "$2" -x "META-INF/*" || [ $? -eq 11 ]; fi
    done
}
unpack aar-files classes
unpack test-aar-files test-classes
# android-all has a hidden protected method of this name; javac refuses the weaker access.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
    aars/com.viewpagerindicator.library/src/com/viewpagerindicator/IcsLinearLayout.java
libs=(); packages=()
for d in aars/*; do
    [ -d "$d/res" ] || continue
    libs+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J r-out -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${libs[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
# Copy R only where it changed, so an unchanged build does not compile it again.
(cd r-out && find . -name R.java) | while read -r r; do
    if ! cmp -s "r-out/$r" "generated-sources/r/$r"; then
        mkdir -p "generated-sources/r/$(dirname "$r")"; cp "r-out/$r" "generated-sources/r/$r"
    fi
done
