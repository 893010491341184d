# Builds src/main/assets/Niaz001.db: table tab_niaz with made-up placeholder records (not real prayer
# text) for the 43 prayers of Niaz's menu (ids 1-13 and 21-50), 3 records each, 5 s apart (START/END in ms).
# Run from the project root: python3 tools/make_niaz_db.py
import os, sqlite3

path = "src/main/assets/Niaz001.db"
if os.path.exists(path):
    os.remove(path)
db = sqlite3.connect(path)
db.execute("PRAGMA page_size = 1024")
db.execute("CREATE TABLE tab_niaz (ID_DOUA INTEGER, RECNO INTEGER, ARABIC TEXT, FARSI TEXT, START INTEGER, END INTEGER)")
for d in list(range(1, 14)) + list(range(21, 51)):
    for r in range(1, 4):
        db.execute("INSERT INTO tab_niaz VALUES (?, ?, ?, ?, ?, ?)",
                   (d, r, "نص الدعاء %d المقطع %d" % (d, r), "متن دعای %d بخش %d" % (d, r), (r - 1) * 5000, r * 5000))
db.commit()
db.execute("VACUUM")
db.close()
