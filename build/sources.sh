#!/usr/bin/env bash
# Lays target/src: a link to each source file of src/main/java and stubs/ that the build compiles,
# that is all of them but the files named in $EXCLUDED (the pom's <excluded> list) and the
# top-level R$*.java copies of generated R classes, which aapt builds.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target/src
rm -rf "$t"; mkdir -p "$t"
declare -A skip
for f in ${EXCLUDED:-}; do skip[$f]=1; done
for root in src/main/java stubs; do
  [ -d "$root" ] || continue
  while IFS= read -r f; do
    # Maven hands on a file name's "$$" as "$"
    [ -n "${skip[$f]:-}${skip[${f//\$\$/\$}]:-}" ] && continue
    case "${f##*/}" in R\$*.java) continue;; esac
    rel=${f#"$root"/}
    mkdir -p "$t/$(dirname "$rel")"
    ln -s "$PWD/$f" "$t/$rel"
  done < <(find "$root" -type f \( -name '*.java' -o -name '*.kt' \))
done
