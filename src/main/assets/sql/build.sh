#!/bin/sh
# Rebuilds the bundled SQLite databases in src/main/assets from the .sql files beside this script.
cd "$(dirname "$0")" && python3 -c '
import sqlite3, os, glob
for f in sorted(glob.glob("*.sql")):
    n = f[:-4]
    db = "../" + n + (".mp3" if n == "data13" else ".db")
    if os.path.exists(db): os.remove(db)
    c = sqlite3.connect(db); c.executescript(open(f, encoding="utf-8").read()); c.commit(); c.close()
    print(db)
'
