#!/usr/bin/env bash
# Compiles EVERY Java file of src/main (and stubs/) with the build's class path, including the files that
# pom.xml still leaves out of the build, and prints the errors per file. It links the resources itself
# (build-res.sh into its own folder), so several copies can run at once with different COMPILE_ALL_OUT.
#   tools/compile-all.sh            -> error count per file, then the totals
#   tools/compile-all.sh -v [PATH]  -> the errors themselves (only for files whose path contains PATH)
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=${COMPILE_ALL_OUT:-target/compile-all}
mkdir -p "$OUT/build/aar" "$OUT/out"
if [ ! -s "$OUT/cp.txt" ] || [ pom.xml -nt "$OUT/cp.txt" ]; then
  mvn -B -q initialize dependency:build-classpath -Dmdep.outputFile="$OUT/cp.txt" -Dmdep.includeScope=compile >/dev/null
  rm -f "$OUT/build/aar/main-aars.txt"
fi
[ -s "$OUT/build/aar/main-aars.txt" ] || cp target/aar/main-aars.txt target/aar/all-aars.txt "$OUT/build/aar/"
bash build-res.sh . "$OUT/build" > "$OUT/res.log" 2>&1 || { cat "$OUT/res.log"; echo "resources do not link"; exit 1; }
CP="$OUT/build/classes:$(cat "$OUT/cp.txt")"
{ find src/main/java stubs/src/main/java "$OUT/build/generated-sources/r" -name "*.java" 2>/dev/null || true; } > "$OUT/sources.txt"
rm -rf "$OUT/out"; mkdir -p "$OUT/out"
javac -nowarn -encoding UTF-8 --release 17 -proc:none -Xmaxerrs 100000 -d "$OUT/out" -cp "$CP" \
  @"$OUT/sources.txt" > "$OUT/errors.txt" 2>&1 || true
if [ "${1:-}" = -v ]; then
  if [ -n "${2:-}" ]; then
    awk -v p="$2" '/^[^ ].*\.java:[0-9]+: error:/{show=index($0,p)>0} show' "$OUT/errors.txt"
  else cat "$OUT/errors.txt"; fi
else
  grep -oE '^[^ ]*\.java:[0-9]+: error' "$OUT/errors.txt" | sed 's/:[0-9]*: error//' | sort | uniq -c | sort -rn || true
  echo "files with errors: $(grep -oE '^[^ ]*\.java:[0-9]+: error' "$OUT/errors.txt" | sed 's/:[0-9]*: error//' | sort -u | wc -l)"
  echo "errors: $(grep -cE '\.java:[0-9]+: error' "$OUT/errors.txt" || true)"
fi
