#!/usr/bin/env bash
# Builds the MIDlet jar and starts it, with the properties of Stocks.jad, in MicroEmulator's window.
# On a machine with no display: xvfb-run -a ./start.sh
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/emulator.cp
exec java -cp "$(cat target/emulator.cp)" org.microemu.app.Main \
    --appclasspath target/stocks.jar --propertiesjad Stocks.jad com.mt.j2me.stocks.Login
