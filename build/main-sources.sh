#!/usr/bin/env bash
# Copies src/main/java into target/main-sources, leaving out the first-commit sources named in
# build/pending-sources.txt (one path under src/main/java a line): files that still need classes
# not written yet. kotlinc and javac compile target/main-sources (with stubs/ and the R classes).
set -euo pipefail
BASE=${1:?base dir}
OUT=${2:?build dir}/main-sources
rm -rf "$OUT"
cp -r "$BASE/src/main/java" "$OUT"
if [ -f "$BASE/build/pending-sources.txt" ]; then
  while read -r f; do
    [ -n "$f" ] && rm -f "$OUT/$f"
  done < "$BASE/build/pending-sources.txt"
fi
