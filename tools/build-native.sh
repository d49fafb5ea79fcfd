#!/usr/bin/env bash
# Builds the JNI libraries the Java code loads, run by Maven at process-classes:
# OUT/libeasyopus.so (src/main/c/easyopus, over Debian's libopus) and OUT/librtpjava.so (src/main/c/rtpjava).
# Usage: build-native.sh [OUT [JDK]] (OUT defaults to target/native); the JDK (for jni.h) defaults to JAVA_HOME, else to the one javac belongs to.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
src="$root/src/main/c"
out="${1:-$root/target/native}"
jdk="${2:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}"
cc=(gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux")
mkdir -p "$out"
"${cc[@]}" -o "$out/libeasyopus.so" "$src"/easyopus/*.c -lopus
"${cc[@]}" -o "$out/librtpjava.so" "$src"/rtpjava/*.c
