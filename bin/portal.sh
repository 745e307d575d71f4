#!/usr/bin/env bash
# Starts the portal: puts the web application at the deployed root the code names and runs it
# in Jetty at http://127.0.0.1:8080/SciPortal, with bin/ on PATH (GatewayPortalJKL runs runjava.sh).
set -e
cd "$(dirname "$0")/.."
root=/usr/local/apache_t3.1/htdocs/SciPortal
mkdir -p "$root"
cp -r src/main/webapp/. "$root"/
export PATH="$PWD/bin:$PATH"
exec mvn -B jetty:run "$@"
