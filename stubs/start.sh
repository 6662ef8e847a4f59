#!/usr/bin/env bash
# Builds the mod, starts the Modrinth API stand-in on a catalogue folder and starts the game
# stand-in (standin.Game) pointed at it. Standard input goes to the game, one command a line.
# Usage: bash stubs/start.sh [catalogue folder, default stubs/catalog] [game folder, default run]
set -euo pipefail
cd "$(dirname "$0")/.."
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)"
export MAVEN_OPTS="--sun-misc-unsafe-memory-access=allow"
mvn -q -B -DskipTests package org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
	-Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime >&2
classpath="target/classes:$(cat target/classpath.txt)"

urlFile="$(mktemp)"
"$JAVA_HOME/bin/java" -cp "$classpath" standin.ModrinthServer "${1:-stubs/catalog}" > "$urlFile" &
server=$!
trap 'kill $server 2>/dev/null; rm -f "$urlFile"' EXIT
until [ -s "$urlFile" ]; do sleep 0.1; done

"$JAVA_HOME/bin/java" -Djava.awt.headless=true -Dingame_mod_manager.modrinthApi="$(head -n 1 "$urlFile")" \
	-cp "$classpath" standin.Game "${2:-run}"
