/*
 * Scores a spoken take against stored reference features. do_mfcc_2 turns the recording into
 * TestFrm and load_from_file fills RefFrm from the reference file. DTW_fast_new_2 then compares
 * the two, after features trims silence, adds slopes and standardizes each column. Both frame
 * arrays are shared fields, so do_mfcc_2 and load_from_file must both run before DTW_fast_new_2,
 * and div_num_frm must be set before do_mfcc_2. save_for_play stands apart and only wraps the raw
 * take for playback.
 */
package com.dorridex.way.SoroushIman;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * MFCC features (13 coefficients, 25 ms window, 10 ms step) of a raw 16 kHz mono 16-bit take, and
 * their DTW distance to the reference frames of fet.fet.
 * fet.fet: the reference frames one after another, no header; each frame is 13 little-endian
 * signed integers of n_byte bytes (2 in the app), coefficient c0..c12 times 100.
 */
public class MFCC_DTW {
	public static final int N_COF = 13;
	private static final double BAND = 0.2;
	// a frame distance's scale; a take's cut by c0: its start within LEAD of its loudest frame, its end within TAIL
	private static final double SCALE = 0.82, LEAD = 10, TAIL = 30;
	private static final int N_WIN = 400, N_FFT = 512, N_MEL = 26, RATE = 16000;
	public int div_num_frm = 1; // step between frames, in 10 ms units
	public float[][] TestFrm = new float[0][];
	public float[][] RefFrm = new float[0][];
	public int RefSize = 0;

	/** Writes the raw take from byte st_pos on as a 16 kHz mono 16-bit WAV file. */
	public void save_for_play(String f_in, String f_out, int st_pos) {
		try {
			byte[] raw = read(f_in);
			// Keeps an even byte count taken from the end, so no sample is split: 1000 bytes from
			// st_pos 200 give len 800, written from byte 200; 1001 bytes from st_pos 0 give 1000,
			// written from byte 1.
			int len = Math.max(0, raw.length - st_pos) & ~1;
			ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			// Standard 44-byte PCM header: chunk size 36 + len, fmt size 16, format 1, one
			// channel, 16000 Hz, 32000 bytes a second, 2-byte blocks, 16 bits.
			h.put("RIFF".getBytes()).putInt(36 + len).put("WAVEfmt ".getBytes()).putInt(16)
					.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
					.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(len);
			FileOutputStream os = new FileOutputStream(f_out);
			os.write(h.array());
			os.write(raw, raw.length - len, len);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** MFCC frames of a raw 16 kHz mono 16-bit file into TestFrm. */
	public void do_mfcc_2(String file) {
		// An unreadable file leaves s empty, which gives zero frames and an empty TestFrm.
		short[] s = new short[0];
		try {
			byte[] raw = read(file);
			s = new short[raw.length / 2];
			ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int step = 160 * div_num_frm;
		// Only whole windows count: 16000 samples at step 160 give (16000 - 400) / 160 + 1 = 98
		// frames.
		int n_frm = s.length < N_WIN ? 0 : (s.length - N_WIN) / step + 1;
		TestFrm = new float[n_frm][];
		double[] cs = new double[N_FFT], x = new double[N_WIN], pw = new double[N_FFT / 2 + 1];
		// Cosine table over one FFT period; the sine for the imaginary part is read from it a
		// quarter period on, since cos(x + 3π/2) = sin(x).
		for (int i = 0; i < N_FFT; i++)
			cs[i] = Math.cos(2 * Math.PI * i / N_FFT);
		// triangular mel filters from 0 to 8000 Hz, edges on FFT bins
		int[] edge = new int[N_MEL + 2];
		// Edges are spread evenly on the mel scale up to the mel of 8000 Hz and then mapped to
		// bins; the top edge is floor(513 * 8000 / 16000) = 256, the last power bin.
		double mel_max = 2595 * Math.log10(1 + RATE / 2 / 700.0);
		for (int m = 0; m < N_MEL + 2; m++)
			edge[m] = (int) Math.floor((N_FFT + 1) * 700 * (Math.pow(10, mel_max * m / (N_MEL + 1) / 2595) - 1) / RATE);
		for (int f = 0; f < n_frm; f++) {
			for (int i = 0; i < N_WIN; i++) { // pre-emphasis and Hamming window
				int p = f * step + i;
				// s[p - 1] reaches into the previous frame's samples, so pre-emphasis follows the
				// continuous signal instead of restarting at each frame.
				x[i] = (s[p] - 0.97 * (p > 0 ? s[p - 1] : 0)) * (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (N_WIN - 1)));
			}
			// A direct DFT of the 400 windowed samples, equal to a 512-point transform with zero
			// padding; k * i stays below 257 * 400, well inside int.
			for (int k = 0; k <= N_FFT / 2; k++) { // power spectrum
				double re = 0, im = 0;
				for (int i = 0; i < N_WIN; i++) {
					re += x[i] * cs[(k * i) % N_FFT];
					im -= x[i] * cs[(k * i + N_FFT * 3 / 4) % N_FFT];
				}
				pw[k] = (re * re + im * im) / N_FFT;
			}
			double[] lm = new double[N_MEL];
			for (int m = 1; m <= N_MEL; m++) {
				double e = 0;
				for (int k = edge[m - 1]; k < edge[m + 1]; k++)
					e += pw[k] * (k < edge[m] ? (k - edge[m - 1]) / (double) (edge[m] - edge[m - 1])
							: (edge[m + 1] - k) / (double) (edge[m + 1] - edge[m]));
				// Adding 1 before the log keeps an empty filter at 0 instead of negative infinity.
				lm[m - 1] = Math.log(e + 1);
			}
			TestFrm[f] = new float[N_COF];
			for (int c = 0; c < N_COF; c++) { // DCT-II, orthonormal
				double v = 0;
				for (int m = 0; m < N_MEL; m++)
					v += lm[m] * Math.cos(Math.PI * c * (m + 0.5) / N_MEL);
				TestFrm[f][c] = (float) (v * Math.sqrt((c == 0 ? 1.0 : 2.0) / N_MEL));
			}
		}
	}

	/** Loads the reference frames of a fet.fet file (n_byte bytes a value), max_frm of them or all for -1. */
	public void load_from_file(String file, int n_byte, int max_frm) {
		byte[] raw = new byte[0];
		try {
			raw = read(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only whole frames count: 2600 bytes at 2 bytes a value give 100 frames, leftover bytes
		// are ignored, and a failed read gives 0 frames.
		RefSize = raw.length / (n_byte * N_COF);
		if (max_frm > -1 && max_frm < RefSize)
			RefSize = max_frm;
		RefFrm = new float[RefSize][N_COF];
		for (int i = 0; i < RefSize * N_COF; i++) {
			// Built little-endian: bytes 0x2C, 0x01 give 300, read as 3.00; bytes 0xD4, 0xFE give
			// -2 << 8 | 0xD4 = -300, read as -3.00.
			int v = raw[i * n_byte + n_byte - 1]; // signed top byte
			for (int b = n_byte - 2; b >= 0; b--)
				v = v << 8 | raw[i * n_byte + b] & 0xff;
			RefFrm[i / N_COF][i % N_COF] = v / 100F;
		}
	}

	/**
	 * DTW distance between TestFrm and RefFrm over coefficients st_cof..en_cof-1 and their deltas (see
	 * features): the mean frame distance along the best path within a band of a fifth of the longer
	 * length around the stretched diagonal; a frame distance is the squared Euclidean distance over
	 * 2 * SCALE^2 a dimension, at most 1. For rec_voice's score (above 70 below 0.55): below 0.55
	 * for the same word spoken again, mostly above it for other words, about 0.8 or more for a
	 * steady hum or noise; 1 when either sequence is empty.
	 */
	public double DTW_fast_new_2(int st_cof, int en_cof) {
		float[][] a = features(TestFrm, st_cof, en_cof), b = features(RefFrm, st_cof, en_cof);
		int n = a.length, m = b.length;
		if (n == 0 || m == 0)
			return 1;
		// With st_cof 1 and en_cof 13 there are 24 standardized dimensions, so spread = 2 * 0.6724
		// * 24 ≈ 32.3; two unrelated unit-variance frames differ by about 2 a dimension, about 48
		// / 32.3, which the cap holds at 1.
		double spread = 2 * SCALE * SCALE * a[0].length;
		// Only two rows are kept, d_old for row i - 1 and d for row i; len counts the steps of the
		// path that reached each cell, so the total can be averaged.
		double[] d = new double[m], d_old = new double[m];
		int[] len = new int[m], len_old = new int[m];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < m; j++) {
				// Example: n = 50 and m = 100 give a half-width of 20; at i = 10 the stretched
				// diagonal is j = 20, so j runs 0..40.
				if (Math.abs(j - (double) i * m / n) > BAND * Math.max(n, m)) { // outside the band
					// Half the maximum, so adding a frame cost to it cannot overflow to infinity.
					d[j] = Double.MAX_VALUE / 2;
					continue;
				}
				double e = 0;
				for (int c = 0; c < a[i].length; c++)
					e += (a[i][c] - b[j][c]) * (a[i][c] - b[j][c]);
				e = Math.min(1, e / spread);
				if (i == 0 && j == 0) {
					d[j] = e;
					len[j] = 1;
					continue;
				}
				double best = Double.MAX_VALUE;
				int bl = 0;
				if (i > 0 && d_old[j] < best) { best = d_old[j]; bl = len_old[j]; }
				if (j > 0 && d[j - 1] < best) { best = d[j - 1]; bl = len[j - 1]; }
				// <= lets the diagonal win ties, which gives the shorter path.
				if (i > 0 && j > 0 && d_old[j - 1] <= best) { best = d_old[j - 1]; bl = len_old[j - 1]; }
				d[j] = best + e;
				len[j] = bl + 1;
			}
			// Rows are swapped instead of copied; after the last row, d_old holds row n - 1.
			double[] t = d_old; d_old = d; d = t;
			int[] tl = len_old; len_old = len; len = tl;
		}
		return Math.min(1, d_old[m - 1] / len_old[m - 1]); // 1 when the band cannot reach the end
	}

	/**
	 * The voiced part of f by c0, from its first frame within LEAD of the loudest (rec_voice keeps a
	 * take only from its first loud frame) to its last within TAIL; of each frame coefficients
	 * st_cof..en_cof-1 and their slopes over 5 frames, each at mean 0 and variance 1 over the part.
	 */
	private static float[][] features(float[][] f, int st_cof, int en_cof) {
		// An empty f leaves max at -Double.MAX_VALUE and gives an empty array, which
		// DTW_fast_new_2 scores as 1.
		double max = -Double.MAX_VALUE;
		for (float[] v : f)
			max = Math.max(max, v[0]);
		int st = 0, en = f.length, k = en_cof - st_cof;
		// Example: a loudest c0 of 50 starts the part at the first frame with c0 ≥ 40 and ends it
		// after the last with c0 ≥ 20; quiet frames in between stay.
		while (st < en && f[st][0] < max - LEAD)
			st++;
		while (en > st && f[en - 1][0] < max - TAIL)
			en--;
		float[][] r = new float[en - st][2 * k];
		for (int i = 0; i < r.length; i++)
			for (int c = 0; c < k; c++) {
				r[i][c] = f[st + i][st_cof + c];
				for (int t = 1; t <= 2; t++)
					r[i][k + c] += t * (f[Math.min(en - 1, st + i + t)][st_cof + c] - f[Math.max(st, st + i - t)][st_cof + c]);
			}
		for (int c = 0; c < 2 * k; c++) {
			double mean = 0, var = 0;
			for (float[] v : r)
				mean += v[c] / r.length;
			for (float[] v : r)
				var += (v[c] - mean) * (v[c] - mean) / r.length;
			for (float[] v : r)
				v[c] = (float) ((v[c] - mean) / Math.sqrt(var + 1e-9));
		}
		return r;
	}

	private static byte[] read(String file) throws IOException {
		// Reads the whole file at once; its length must fit an int.
		byte[] raw = new byte[(int) new File(file).length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(raw);
		} finally {
			in.close();
		}
		return raw;
	}
}
