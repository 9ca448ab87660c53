#!/usr/bin/env bash
# Android part of the Maven build (pom.xml runs it with a step and the build folder).
# prepare: unpacks the support AARs onto the class path, makes R.java and the resource APK with
# Debian's aapt, writes Robolectric's test_config.properties and builds the native library with gcc.
# kotlin: compiles src/main/java with Kotlin 1.2.71's command-line compiler and kotlin-android-extensions.
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
step=$1
out=${2:-$top/target}
if [[ $step == kotlin ]]; then
  exec java -cp "$out/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect \
    -jvm-target 1.8 -Xplugin="$out/kotlinc/kotlin-android-extensions-1.2.71.jar" \
    -P plugin:org.jetbrains.kotlin.android:package=com.alnevel.spirit \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$top/src/main/res" \
    -cp "$(cat "$out/compile-classpath.txt"):$out/classes" -d "$out/classes" \
    "$top/src/main/java" "$out/generated-sources/r"
fi
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/native" "$out/test-classes/com/android/tools"
res=(-S "$top/src/main/res")
pkgs=()
for aar in "$out"/aar/*.aar; do
  dir=${aar%.aar}
  [[ -d $dir ]] || { mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; }
  [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
  [[ -d $dir/res ]] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.alnevel.spirit
PROPS
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$out/native/libspiritclass.so" "$top"/src/main/cpp/*.c
