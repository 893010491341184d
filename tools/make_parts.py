# Makes the site's voice-recognition parts stubs/site/sys/Part_A<juz>.FWF for juz 1-3 (surahs 1 and 2), in the pack
# format of Main.load_file_single_file, entry ID_NEW-1 for each ayah of the juz: the reference of an ayah is
# MFCC_DTW.do_mfcc_2 of its word (txt_er in the site's Eghra_db.sqlite) spoken by `espeak-ng -v ar` at the default
# pitch and speed, resampled by sox to 16 kHz mono 16-bit, each value * 100 written as little-endian int16 (fet.fet).
# Ayahs with the same word share their data. The juz of each ayah comes from src/main/assets/husary.FWP.
# Needs espeak-ng, sox and the compiled app (mvn -B compile). Run from the project root:
#   python3 tools/make_parts.py
import os, sqlite3, struct, subprocess, tempfile

FET = """import com.dorridex.way.SoroushIman.MFCC_DTW;
import java.io.*;
public class Fet {
	public static void main(String[] a) throws IOException {
		MFCC_DTW m = new MFCC_DTW();
		m.do_mfcc_2(a[0]);
		DataOutputStream os = new DataOutputStream(new FileOutputStream(a[1]));
		for (float[] frm : m.TestFrm)
			for (float c : frm)
				os.writeShort(Short.reverseBytes((short) Math.round(c * 100)));
		os.close();
	}
}
"""

fwp = open("src/main/assets/husary.FWP", "rb").read()
juz = {}  # ID_NEW -> juz
for p in range(604):
    off, n = struct.unpack_from("<IB", fwp, p * 8)
    for e in range(n):
        i, s, a, _, j = struct.unpack_from("<HBHBB", fwp, off + e * 23)
        juz[i] = j
db = sqlite3.connect("stubs/site/sys/Eghra_db.sqlite")
word = dict(db.execute("SELECT id, txt_er FROM tab_ayeh"))
db.close()

tmp = tempfile.mkdtemp()
open(tmp + "/Fet.java", "w").write(FET)
fet = {}
for w in sorted({word[i] for i in juz if juz[i] <= 3}):
    subprocess.run(["espeak-ng", "-v", "ar", "-w", tmp + "/w.wav", w], check=True)
    subprocess.run(["sox", "-D", tmp + "/w.wav", "-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", "-t", "raw",
                    tmp + "/w.raw"], check=True)
    subprocess.run(["java", "-cp", "target/classes", tmp + "/Fet.java", tmp + "/w.raw", tmp + "/w.fet"], check=True)
    fet[w] = open(tmp + "/w.fet", "rb").read()

for j in (1, 2, 3):
    ids = [i for i in juz if juz[i] == j]
    count = max(ids)
    table, data, at = [(0, 0)] * count, b"", {}
    for i in sorted(ids):
        w = word[i]
        if w not in at:
            at[w] = 4 + 8 * count + len(data)
            data += fet[w]
        table[i - 1] = (at[w], len(fet[w]))
    open("stubs/site/sys/Part_A%d.FWF" % j, "wb").write(
        struct.pack("<I", count) + b"".join(struct.pack("<II", *t) for t in table) + data)
