#!/usr/bin/env bash
# Runs ARouter's RouteProcessor (com.alibaba:arouter-compiler, copied to target/arouter-compiler) over the compiled
# @Route classes, Kotlin and Java alike, and compiles the route tables it writes
# (com.alibaba.android.arouter.routes.ARouter$$Root/Group/Providers$$...) into target/classes.
# Usage: arouter.sh <basedir> <compile class path>
set -euo pipefail
t="$1/target"; cp=$2
cd "$t/classes"
mapfile -t classes < <(grep -rl --include='*.class' 'Lcom/alibaba/android/arouter/facade/annotation/Route;' . |
  grep -v -e '^\./com/alibaba/' -e '\$' | sed 's,^\./,,;s,\.class$,,;s,/,.,g' | sort)
[ ${#classes[@]} -gt 0 ] || exit 0
mkdir -p "$t/generated-sources/arouter"
"${JAVA_HOME:+$JAVA_HOME/bin/}javac" -nowarn -Xlint:-options -source 1.8 -target 1.8 -implicit:none \
  -processor com.alibaba.android.arouter.compiler.processor.RouteProcessor -AAROUTER_MODULE_NAME=app \
  -processorpath "$(ls "$t"/arouter-compiler/*.jar | paste -sd:)" -cp "$cp" \
  -s "$t/generated-sources/arouter" -d "$t/classes" "${classes[@]}"
echo "arouter: route tables for ${#classes[@]} @Route classes"
