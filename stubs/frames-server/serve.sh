#!/usr/bin/env bash
# Starts the frames server stand-in (FramesServer.java) on 127.0.0.1:443, runs the command given,
# then stops the stand-in. It makes the stand-in's key store and a hosts file that maps
# frames.example to 127.0.0.1 in run/; the pom's test JVM settings point there.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p run
if [ ! -f run/keystore.p12 ]; then
    keytool -genkeypair -keystore run/keystore.p12 -storetype PKCS12 -storepass frames-stand-in \
        -alias frames -keyalg RSA -validity 3650 -dname CN=frames.example -ext SAN=dns:frames.example
fi
printf '127.0.0.1 frames.example\n127.0.0.1 localhost\n' > run/hosts
java FramesServer.java run/keystore.p12 frames-stand-in frames &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do
    if (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null; then
        break
    fi
    sleep 0.2
done
cd ../..
"$@"
