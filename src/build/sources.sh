#!/bin/bash
# sources.sh <src/main/java> <out> [excluded files...]: copies the sources that compile (all but the excluded) to <out>.
set -euo pipefail
SRC=$1; OUT=$2; shift 2
rm -rf "$OUT"; mkdir -p "$OUT"; cp -r "$SRC"/. "$OUT"/
for f in $*; do rm -f "$OUT/$f"; done
