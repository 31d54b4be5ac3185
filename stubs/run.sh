#!/usr/bin/env bash
# Runs the platform stand-in (stubs/platform/PlatformStub.java, not the platform itself).
#   stubs/run.sh stub [port]   start the stand-in and keep it running (port 80 by default)
#   stubs/run.sh driver        start it on port 80, run the manual driver com.rh.client.Test, stop it
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
CP="target/test-classes:target/classes:$(cat target/classpath.txt)"
case "$1" in
stub)
	exec java -cp "$CP" platform.PlatformStub "${2:-80}" ;;
driver)
	java -cp "$CP" platform.PlatformStub 80 & STUB=$!
	trap 'kill $STUB' EXIT
	for i in $(seq 100); do (echo > /dev/tcp/localhost/80) 2>/dev/null && break; sleep 0.1; done
	java -cp "$CP" com.rh.client.Test ;;
*)
	echo "usage: stubs/run.sh stub [port] | driver" >&2; exit 2 ;;
esac
