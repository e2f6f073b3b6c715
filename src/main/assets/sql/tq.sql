-- Quotes: saying.author is an id into writer.
CREATE TABLE writer (id INTEGER PRIMARY KEY, label TEXT);
CREATE TABLE saying (id INTEGER PRIMARY KEY, quote TEXT, author INTEGER);
INSERT INTO writer VALUES
(1,'Proverb'),
(2,'William Shakespeare'),
(3,'Benjamin Franklin'),
(4,'Confucius'),
(5,'Aesop'),
(6,'Alexander Pope'),
(7,'John Keats');
INSERT INTO saying VALUES
(1,'Early to bed and early to rise, makes a man healthy, wealthy, and wise.',3),
(2,'All the world''s a stage, and all the men and women merely players.',2),
(3,'The course of true love never did run smooth.',2),
(4,'Brevity is the soul of wit.',2),
(5,'We know what we are, but know not what we may be.',2),
(6,'Well done is better than well said.',3),
(7,'Lost time is never found again.',3),
(8,'When you know a thing, to hold that you know it; and when you do not know a thing, to allow that you do not know it; this is knowledge.',4),
(9,'Slow and steady wins the race.',5),
(10,'To err is human, to forgive divine.',6),
(11,'A little learning is a dangerous thing.',6),
(12,'A thing of beauty is a joy for ever.',7),
(13,'Where there''s a will, there''s a way.',1),
(14,'Actions speak louder than words.',1),
(15,'Time and tide wait for no man.',1);
-- getRandomQuote picks any id in 0..17985: ids 0 and 16..17985 cycle through the fifteen above.
INSERT INTO saying (id, quote, author)
WITH RECURSIVE n(id) AS (SELECT 0 UNION ALL SELECT CASE id WHEN 0 THEN 16 ELSE id + 1 END FROM n WHERE id < 17985)
SELECT n.id, s.quote, s.author FROM n JOIN saying s ON s.id = 1 + (n.id + 14) % 15;
