#!/bin/bash
# Makes, once, a self-signed certificate for the app's server names (stub.p12, for the stand-in
# server) and a trust store holding it (trust.p12, for the test JVM: -Djavax.net.ssl.trustStore).
set -e
cd "$(dirname "$0")"
[ -f stub.p12 ] && [ -f trust.p12 ] && exit 0
rm -f stub.p12 stub.pem trust.p12
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.example" \
  -ext "SAN=dns:api.example,dns:legal-api.example,dns:search.example,dns:law.example,dns:web.example" \
  -keystore stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore stub.p12 -storepass changeit -rfc -file stub.pem
keytool -importcert -noprompt -alias stub -file stub.pem -keystore trust.p12 -storetype PKCS12 -storepass changeit
rm -f stub.pem
