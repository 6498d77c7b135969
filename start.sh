#!/usr/bin/env bash
# Starts the app: the stand-in server of stubs/, then the launcher activity login under Robolectric,
# driven from this terminal (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" org.junit.runner.JUnitCore mpcz.ishms.in.StartApp
