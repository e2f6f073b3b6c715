-- Phrase bookmarks and history, empty at install.
CREATE TABLE bookmark (phraseID INTEGER, english TEXT, other TEXT, transliterate TEXT);
CREATE TABLE history (phraseID INTEGER, english TEXT, other TEXT, transliterate TEXT);
