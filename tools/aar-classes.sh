#!/usr/bin/env bash
# Unzips classes.jar and libs/*.jar of each AAR named in $1 (a class path) into $2.
set -euo pipefail
list=$1; out=$2
rm -rf "$out"; mkdir -p "$out"
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
IFS=: read -r -a aars < "$list" || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  rm -rf "$tmp"/*
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
done
find "$out/META-INF" -type f ! -name "*.kotlin_module" -delete
exit 0
