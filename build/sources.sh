#!/usr/bin/env bash
# Copies src/main/java and stubs/ into target/included-src, leaving out the files named in
# build/excluded.txt (one path a line, relative to the project root; # starts a comment).
set -euo pipefail
base=$1; out="$base/target/included-src"
# stale classes of files now left out must not satisfy the compiler: start from empty class dirs
rm -rf "$out" "$base/target/classes" "$base/target/test-classes"; mkdir -p "$out"
cd "$base"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build/excluded.txt | sort -u > target/excluded.sorted
find src/main/java stubs -type f \( -name '*.java' -o -name '*.kt' \) | sort | comm -23 - target/excluded.sorted |
  tar -cf - -T - --transform 's,^src/main/java/,,;s,^stubs/,,' | tar -xf - -C "$out"
echo "sources: $(find "$out" -type f | wc -l) files in the build"
