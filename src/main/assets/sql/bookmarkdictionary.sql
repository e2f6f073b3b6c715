-- Word bookmarks and history, empty at install.
CREATE TABLE bookmark (word TEXT, type TEXT);
CREATE TABLE history (word TEXT, type TEXT);
CREATE TABLE scan_history (word TEXT, type TEXT);
