#!/bin/bash
# Starts the program on the request files given and prints each response as XML. With no file it
# only opens the database of src/main/resources/database.properties, creating its tables.
files=()
for f in "$@"; do files+=("$(realpath "$f")"); done
cd "$(dirname "$0")"
exec java -cp "target/classes:$(cat target/classpath.txt)" com.torravio.processor.RequestProcessor "${files[@]}"
