-- Translation bookmarks and history, empty at install.
CREATE TABLE bookmark (ID INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, source TEXT, target TEXT, source_code TEXT, target_code TEXT, source_text TEXT, translate_text TEXT, date TEXT);
CREATE TABLE history (ID INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, source TEXT, target TEXT, source_code TEXT, target_code TEXT, source_text TEXT, translate_text TEXT, date TEXT);
