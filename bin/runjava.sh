#!/bin/sh
# Runs java with the portal's class path (the build's classes and the class path file it
# writes) and the arguments given, e.g. runjava.sh WebFlow.Server sampleuser.conf
top=$(cd "$(dirname "$0")/.." && pwd)
exec java -cp "$top/target/classes:$(cat "$top/target/classpath.txt")" "$@"
