#!/usr/bin/env bash
# Starts the game in MicroEmulator's window, with the score server's stand-in (stubs/ScoreServer)
# beside it; the game's http proxy setting points its score host at that stand-in.
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:target/test-classes:$(cat target/classpath.txt)
PORT=${SCORE_PORT:-8089}
java -cp "$CP" ScoreServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" org.microemu.app.Main --rms file UraniumIncMIDlet
