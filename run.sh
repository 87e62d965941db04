#!/usr/bin/env bash
# ./run.sh test   builds the app and runs every test (Robolectric).
# ./run.sh start  starts HomeActivity under Robolectric against the stand-in server of stubs/server
#                 and writes a screenshot of its first screen to target/screenshots/home.png.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
case "${1:-test}" in
  test) mvn -B test ;;
  start) mvn -B test -Dtest=HomeActivityTest -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: $0 [test|start]" >&2; exit 2 ;;
esac
