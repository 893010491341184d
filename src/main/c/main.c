/*
 * Native library "main" (libmain.so) behind Voicer.saveauto.
 * saveauto(take, cleaned, voiced): reads the take, a 16 kHz mono 16-bit WAV; lowers its background
 * noise (each 10 ms frame of 160 samples is scaled by 1 - (2 * noise / frame RMS)^2, at least 0,
 * the noise level being the mean RMS of the quietest tenth of the frames); writes the cleaned take
 * as WAV to the second path and its voiced part (first to last frame louder than 3 * noise and
 * 2 % of the loudest frame) as raw PCM to the third; returns the number of frames kept, in decimal.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FRM 160

static int cmp_double(const void *a, const void *b)
{
	double x = *(const double *)a, y = *(const double *)b;
	return (x > y) - (x < y);
}

static unsigned rd32(const unsigned char *p)
{
	return p[0] | p[1] << 8 | p[2] << 16 | (unsigned)p[3] << 24;
}

static void wr32(unsigned char *p, unsigned v)
{
	p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static long save_auto(const char *f_in, const char *f_wav, const char *f_raw)
{
	static const unsigned char hdr[44] = "RIFF\0\0\0\0WAVEfmt \20\0\0\0\1\0\1\0\200>\0\0\0}\0\0\2\0\20\0data";
	unsigned char h[44], *buf = NULL;
	long size = 0, n = 0, n_frm, i, f, first = -1, last = -1;
	short *s = NULL;
	FILE *fp = fopen(f_in, "rb");
	if (fp) {
		fseek(fp, 0, SEEK_END);
		size = ftell(fp);
		fseek(fp, 0, SEEK_SET);
		buf = malloc(size + 1);
		size = fread(buf, 1, size, fp);
		fclose(fp);
	}
	/* walk the RIFF chunks to "data" */
	if (size >= 12 && !memcmp(buf, "RIFF", 4) && !memcmp(buf + 8, "WAVE", 4))
		for (i = 12; i + 8 <= size; i += 8 + ((rd32(buf + i + 4) + 1) & ~1u))
			if (!memcmp(buf + i, "data", 4)) {
				n = rd32(buf + i + 4);
				if (n > size - i - 8)
					n = size - i - 8;
				n /= 2;
				s = malloc(n * sizeof(short) + 1);
				for (f = 0; f < n; f++)
					s[f] = (short)(buf[i + 8 + 2 * f] | buf[i + 9 + 2 * f] << 8);
				break;
			}
	free(buf);
	n_frm = n / FRM;
	double *rms = calloc(n_frm + 1, sizeof(double)), *srt = calloc(n_frm + 1, sizeof(double));
	double noise = 0, loud = 0, g_old = 0;
	for (f = 0; f < n_frm; f++) {
		double e = 0;
		for (i = 0; i < FRM; i++)
			e += (double)s[f * FRM + i] * s[f * FRM + i];
		srt[f] = rms[f] = sqrt(e / FRM);
		if (rms[f] > loud)
			loud = rms[f];
	}
	qsort(srt, n_frm, sizeof(double), cmp_double);
	for (f = 0; f < n_frm / 10; f++)
		noise += srt[f] / (n_frm / 10);
	for (f = 0; f < n_frm; f++) {
		double g = rms[f] > 0 ? 1 - (2 * noise / rms[f]) * (2 * noise / rms[f]) : 0;
		if (g < 0)
			g = 0;
		for (i = 0; i < FRM; i++) /* gain moves linearly from the last frame's to this one's */
			s[f * FRM + i] = (short)lrint(s[f * FRM + i] * (g_old + (g - g_old) * (i + 1) / FRM));
		g_old = g;
		if (rms[f] > 3 * noise && rms[f] > 0.02 * loud) {
			if (first < 0)
				first = f;
			last = f;
		}
	}
	for (i = n_frm * FRM; i < n; i++)
		s[i] = 0;
	memcpy(h, hdr, 44);
	wr32(h + 4, 36 + 2 * n);
	wr32(h + 40, 2 * n);
	unsigned char *out = malloc(2 * n + 1);
	for (i = 0; i < n; i++) {
		out[2 * i] = s[i] & 0xff;
		out[2 * i + 1] = (s[i] >> 8) & 0xff;
	}
	fp = fopen(f_wav, "wb");
	if (fp) {
		fwrite(h, 1, 44, fp);
		fwrite(out, 1, 2 * n, fp);
		fclose(fp);
	}
	fp = fopen(f_raw, "wb");
	if (fp) {
		if (first >= 0)
			fwrite(out + 2 * FRM * first, 1, 2 * FRM * (last - first + 1), fp);
		fclose(fp);
	}
	free(out);
	free(s);
	free(rms);
	free(srt);
	return first < 0 ? 0 : last - first + 1;
}

JNIEXPORT jstring JNICALL Java_com_dorridex_way_SoroushIman_Voicer_saveauto(JNIEnv *env,
		jobject thiz, jstring take, jstring cleaned, jstring voiced)
{
	char num[24];
	const char *f_in = (*env)->GetStringUTFChars(env, take, NULL);
	const char *f_wav = (*env)->GetStringUTFChars(env, cleaned, NULL);
	const char *f_raw = (*env)->GetStringUTFChars(env, voiced, NULL);
	snprintf(num, sizeof(num), "%ld", save_auto(f_in, f_wav, f_raw));
	(*env)->ReleaseStringUTFChars(env, take, f_in);
	(*env)->ReleaseStringUTFChars(env, cleaned, f_wav);
	(*env)->ReleaseStringUTFChars(env, voiced, f_raw);
	return (*env)->NewStringUTF(env, num);
}
