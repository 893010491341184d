# Makes the Quran reader's made-up placeholder data (real surah ayah counts, surah start pages and lines from Page's
# n_page_head/n_line_head, juz from Page's lst_hezb_240; ayah positions, sound offsets and texts are invented):
#   src/main/assets/<c_pa><reciter>.FWP (one layout, copied to both page styles and all 11 reciters), info.FWL, tr.FW
#   stubs/site/sys/Eghra_db.sqlite (tab_ayeh, tab_word), stubs/site/sys/<c>pages_<1..4>.FWI (page packs),
#   stubs/site/online/<c>page_<1..4>/<1..3>.led (page images), stubs/site/husary/<1..2>.mp3 (silence)
# Words and their translations come from stubs/translate/words.txt. Run from the project root:
#   python3 tools/make_quran_data.py
import os, re, sqlite3, struct, zlib

AYAHS = [7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98, 135, 112, 78, 118, 64,
         77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49,
         62, 55, 78, 96, 29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42,
         29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6]
QARI = ["husary", "abdulbasit", "ghamidi", "parhizgar", "shatri", "balayev", "walk", "kabiri", "hedayatfar", "alikhan",
        "abdulbasitS"]
W, RIGHT, LEFT, MS = 660, 680, 20, 3000  # line width in 1/700 of the page, its right and left edge, ms per ayah

src = open("src/main/java/com/dorridex/way/SoroushIman/Page.java", encoding="utf-8").read()
head_page = [int(v) for v in re.search(r"short\[\] n_page_head=\{([^}]*)\}", src).group(1).split(",")]
head_line = [int(v) for v in re.search(r"byte\[\] n_line_head=\{([^}]*)\}", src).group(1).split(",")]
hezb = [tuple(map(int, h)) for h in re.findall(r"new tlst_hezb_240\((\d+),(\d+),(\d+),(\d+)\)", src)][:240]
words = [l.rstrip("\n").split("\t") for l in open("stubs/translate/words.txt", encoding="utf-8")]
assert sum(AYAHS) == 6236 and len(head_page) == len(head_line) == 114 and len(hezb) == 240

# text lines of each surah: {surah: {page: [lines]}}; a surah's header takes its line, pages 1-2 start at line 5
heads = {(p, l): s + 1 for s, (p, l) in enumerate(zip(head_page, head_line))}
lines, cur = {}, 0
for p in range(1, 605):
    for l in range(1, 16):
        if (p, l) in heads:
            cur = heads[(p, l)]
        elif cur and not (p <= 2 and l < 4):
            lines.setdefault(cur, {}).setdefault(p, []).append(l)

pages = {p: [] for p in range(1, 605)}  # per page: (ID_NEW, surah, ayah, joze, [(line, st_x, en_x)])
id_new, hz = 0, 0
for s in range(1, 115):
    segs = sorted(lines[s].items())
    total = sum(len(ls) for _, ls in segs)
    per_seg = [[] for _ in segs]
    for a in range(AYAHS[s - 1]):  # each ayah goes whole to the page where the middle of its share of the flow falls
        mid, k = (a + 0.5) * total / AYAHS[s - 1], 0
        while mid >= len(segs[k][1]):
            mid -= len(segs[k][1])
            k += 1
        per_seg[k].append(a + 1)
    for (p, ls), ayahs in zip(segs, per_seg):
        n, t = len(ayahs), len(ls) * W
        for i, a in enumerate(ayahs):
            id_new += 1
            while (s, a) > hezb[hz][2:]:
                hz += 1
            u0, u1 = i * t // n, (i + 1) * t // n
            parts = [(ls[j], RIGHT - max(u0 - j * W, 0), RIGHT - min(u1 - j * W, W)) for j in range(u0 // W, (u1 - 1) // W + 1)]
            pages[p].append((id_new, s, a, hz // 8 + 1, parts))
assert min(len(e) for e in pages.values()) >= 1 and len(pages[30]) >= 6 and max(len(e) for e in pages.values()) < 128

# <c_pa><reciter>.FWP: per page an 8-byte index entry (data offset, entry count, right edge, left edge),
# then per entry 23 bytes; all little-endian
index, data = b"", b""
for p in range(1, 605):
    index += struct.pack("<IBHB", 604 * 8 + len(data), len(pages[p]), RIGHT, LEFT)
    for i, s, a, j, parts in pages[p]:
        data += struct.pack("<HBHBBBBiiHHBB", i, s, a, 1, j, 0, 255, (a - 1) * MS, a * MS,
                            parts[0][1], parts[-1][2], parts[0][0], parts[-1][0])
for c_pa in ("", "c"):
    for q in QARI:
        open("src/main/assets/%s%s.FWP" % (c_pa, q), "wb").write(index + data)

os.makedirs("stubs/site/sys", exist_ok=True)
db_file = "stubs/site/sys/Eghra_db.sqlite"
if os.path.exists(db_file):
    os.remove(db_file)
db = sqlite3.connect(db_file)
db.execute("PRAGMA page_size = 1024")
db.execute("CREATE TABLE tab_ayeh (id INTEGER PRIMARY KEY, id_soreh INTEGER, id_ayeh INTEGER, npage INTEGER,"
           " txt_er TEXT, tr_en TEXT, tr_fa TEXT)")
db.execute("CREATE TABLE tab_word (npage INTEGER, nline INTEGER, st_x INTEGER, en_x INTEGER, word TEXT)")
info, tr_idx, tr_txt = b"", b"", b""
for p in range(1, 605):
    for i, s, a, j, parts in pages[p]:
        w = words[i % len(words)]  # each ayah is one word, with a box on each line it spans
        db.executemany("INSERT INTO tab_word VALUES (?, ?, ?, ?, ?)", [(p,) + part + (w[0],) for part in parts])
        db.execute("INSERT INTO tab_ayeh VALUES (?, ?, ?, ?, ?, ?, ?)", (i, s, a, p) + tuple(w))
        info += struct.pack("<HB", len(w[0]), 1)  # info.FWL: per ayah its length in letters and word count
        tr_idx += struct.pack("<II", 6236 * 8 + len(tr_txt), len(w[1].encode()))  # tr.FW: offset and size, then texts
        tr_txt += w[1].encode()
db.commit()
db.execute("VACUUM")
db.close()
open("src/main/assets/info.FWL", "wb").write(info)
open("src/main/assets/tr.FW", "wb").write(tr_idx + tr_txt)


def png(rgb, w=70, h=122):
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    raw = (b"\0" + bytes(rgb) * w) * h
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) + \
        chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")


# page images: a plain colour per style, a lighter one on even pages; packs as Main.load_file_single_file reads them
for c_pa, colours in (("", ((244, 236, 210), (250, 246, 232))), ("c", ((214, 238, 214), (232, 246, 232)))):
    img = [png(c) for c in colours]
    table = b"".join(struct.pack("<II", 4 + 604 * 8 + (p % 2) * len(img[0]), len(img[p % 2])) for p in range(604))
    for size in range(1, 5):
        open("stubs/site/sys/%spages_%d.FWI" % (c_pa, size), "wb").write(struct.pack("<I", 604) + table + img[0] + img[1])
        os.makedirs("stubs/site/online/%spage_%d" % (c_pa, size), exist_ok=True)
        for p in (1, 2, 3):
            open("stubs/site/online/%spage_%d/%d.led" % (c_pa, size, p), "wb").write(img[(p - 1) % 2])

# one second of silence: MPEG-1 layer III frames, 32 kbit/s, 44.1 kHz, mono, 104 bytes each
os.makedirs("stubs/site/husary", exist_ok=True)
for s in (1, 2):
    open("stubs/site/husary/%d.mp3" % s, "wb").write((b"\xff\xfb\x10\xc0" + bytes(100)) * 39)
