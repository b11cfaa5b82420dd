#!/bin/bash
# usage: t.sh 'TestPattern'
cd /tmp/w17 && JAVA_TOOL_OPTIONS=-Xmx2g mvn -B -o -q test -Dtest="$1" -Dsurefire.failIfNoSpecifiedTests=false > /tmp/w17-t.log 2>&1; echo rc=$?
grep -v "Picked up\|WARN: Android SDK" /tmp/w17-t.log | grep -E "Tests run|FAIL|ERROR|Exception|expected|at au\.|at app\.|dropbox:" | head -60
