#!/usr/bin/env bash
# Builds the plug-in and the stand-in core, then starts the Eclipse IDE workbench with them on
# $DISPLAY. Usage: ./start.sh [-Dname=value ...] [bundle.jar ...]
# -D options go to the JVM; bundles (license-enabled offerings, for example) are installed too.
set -e
cd "$(dirname "$0")"
jvm_args=()
bundles=()
for arg in "$@"; do
	case "$arg" in
		-D*) jvm_args+=("$arg") ;;
		*) bundles+=("$(realpath "$arg")") ;;
	esac
done
mvn -B -q -DskipTests package
plugins=ide/target/repository/plugins
ide=target/ide
rm -rf "$ide/configuration"
mkdir -p "$ide/configuration"
list=
for jar in "$plugins"/*.jar "${bundles[@]}"; do
	case "$(basename "$jar")" in
		org.eclipse.osgi_*) continue ;;
		org.apache.felix.scr_* | org.eclipse.equinox.common_* | org.eclipse.equinox.event_*) start=@2:start ;;
		org.eclipse.core.runtime_*) start=@start ;;
		*) start= ;;
	esac
	list="$list${list:+,}reference:file:$(realpath "$jar")$start"
done
cat > "$ide/configuration/config.ini" <<INI
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI
while true; do
	code=0
	java "${jvm_args[@]}" -cp "$(ls "$plugins"/org.eclipse.osgi_*.jar)" ide/Launch.java \
		-install "$ide" -configuration "$ide/configuration" -data "$ide/workspace" || code=$?
	# 23 (and 24, the IDE's own File > Restart): the workbench asked for a restart
	[ "$code" -eq 23 ] || [ "$code" -eq 24 ] || exit "$code"
done
