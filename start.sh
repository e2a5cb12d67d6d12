#!/usr/bin/env bash
# Starts the site stand-in, then the MIDlet in MicroEmulator's window; the site stops when the
# emulator ends.
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
mkdir -p ~/.microemulator/filesystem/c ~/.microemulator/filesystem/e
java -cp "$cp" server.SiteServer 47801 stubs/site &
site=$!
trap 'kill $site' EXIT
java -cp "$cp" org.microemu.app.Main --quit --impl org.microemu.cldc.file.FileSystem midlet.SiteBrowserMIDlet
