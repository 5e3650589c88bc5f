/*
 * Plain stand-in for the renderer library "xekdpkmercepub": the shared document model (see
 * doc.h). It reads a text file, splits it into pages and lines, and paints plain page images.
 */
#include "doc.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

char *doc_read_all(const char *path, long *len)
{
	FILE *f;
	char *buf = NULL;
	long n = 0, cap = 0;
	size_t got;

	if (path == NULL || (f = fopen(path, "rb")) == NULL)
		return NULL;
	for (;;) {
		if (cap - n < 4097) {
			char *nb;
			cap = cap ? cap * 2 : 65536;
			nb = realloc(buf, (size_t)cap + 1);
			if (nb == NULL) {
				free(buf);
				fclose(f);
				return NULL;
			}
			buf = nb;
		}
		got = fread(buf + n, 1, (size_t)(cap - n), f);
		n += (long)got;
		if (got == 0)
			break;
	}
	if (ferror(f)) {
		free(buf);
		fclose(f);
		return NULL;
	}
	fclose(f);
	buf[n] = 0;
	if (len)
		*len = n;
	return buf;
}

/* UTF-8 to UTF-16; a bad byte becomes U+FFFD. Returns the number of chars written. */
static int utf8_to_utf16(const unsigned char *s, long n, jchar *out)
{
	long i = 0;
	int o = 0;
	while (i < n) {
		unsigned c = s[i], cp, need;
		if (c < 0x80) {
			out[o++] = (jchar)c;
			i++;
			continue;
		}
		if (c >= 0xF0 && c < 0xF8) { cp = c & 7; need = 3; }
		else if (c >= 0xE0) { cp = c & 15; need = 2; }
		else if (c >= 0xC0) { cp = c & 31; need = 1; }
		else { out[o++] = 0xFFFD; i++; continue; }
		if (i + (long)need >= n) {
			out[o++] = 0xFFFD;
			break;
		}
		{
			unsigned k, ok = 1;
			for (k = 1; k <= need; k++) {
				if ((s[i + k] & 0xC0) != 0x80) { ok = 0; break; }
				cp = (cp << 6) | (s[i + k] & 0x3F);
			}
			if (!ok) { out[o++] = 0xFFFD; i++; continue; }
		}
		i += need + 1;
		if (cp >= 0x10000) {
			cp -= 0x10000;
			out[o++] = (jchar)(0xD800 + (cp >> 10));
			out[o++] = (jchar)(0xDC00 + (cp & 0x3FF));
		} else {
			out[o++] = (jchar)cp;
		}
	}
	return o;
}

doc *doc_open(const char *path)
{
	long n;
	int i, start, cap_lines = 16, cap_pages = 4, cap_outline = 4;
	char *raw = doc_read_all(path, &n);
	doc *d;

	if (raw == NULL)
		return NULL;
	d = calloc(1, sizeof(doc));
	d->path = strdup(path);
	d->text = malloc(sizeof(jchar) * (size_t)(n + 1));
	d->ntext = utf8_to_utf16((const unsigned char *)raw, n, d->text);
	free(raw);
	d->lines = malloc(sizeof(doc_line) * (size_t)cap_lines);
	d->pages = malloc(sizeof(doc_page) * (size_t)cap_pages);
	d->outline = malloc(sizeof(int) * (size_t)cap_outline);
	d->pages[0].first_line = 0;
	d->pages[0].nlines = 0;
	d->npages = 1;
	start = 0;
	for (i = 0; i <= d->ntext; i++) {
		jchar c = i < d->ntext ? d->text[i] : '\n';
		int end = i;
		if (c != '\n' && c != '\f')
			continue;
		/* A form feed at the start of a line, or the end of a file that ends with a newline,
		   closes no line of its own. */
		if (!(i == start && (c == '\f' || (i == d->ntext && d->pages[d->npages - 1].nlines > 0)))) {
			doc_line *l;
			if (end > start && d->text[end - 1] == '\r')
				end--;
			if (d->nlines == cap_lines) {
				cap_lines *= 2;
				d->lines = realloc(d->lines, sizeof(doc_line) * (size_t)cap_lines);
			}
			l = &d->lines[d->nlines];
			l->start = start;
			l->len = end - start;
			l->page = d->npages - 1;
			if (l->len > 0 && d->text[start] == '#') {
				if (d->noutline == cap_outline) {
					cap_outline *= 2;
					d->outline = realloc(d->outline, sizeof(int) * (size_t)cap_outline);
				}
				d->outline[d->noutline++] = d->nlines;
			}
			d->nlines++;
			d->pages[d->npages - 1].nlines++;
		}
		start = i + 1;
		if (c == '\f') {
			if (d->npages == cap_pages) {
				cap_pages *= 2;
				d->pages = realloc(d->pages, sizeof(doc_page) * (size_t)cap_pages);
			}
			d->pages[d->npages].first_line = d->nlines;
			d->pages[d->npages].nlines = 0;
			d->npages++;
		}
	}
	return d;
}

void doc_close(doc *d)
{
	if (d == NULL)
		return;
	free(d->path);
	free(d->text);
	free(d->lines);
	free(d->pages);
	free(d->outline);
	free(d);
}

jstring doc_outline_title(JNIEnv *env, const doc *d, int i)
{
	const doc_line *l;
	const jchar *s;
	int n;

	if (i < 0 || i >= d->noutline)
		return NULL;
	l = &d->lines[d->outline[i]];
	s = d->text + l->start;
	n = l->len;
	while (n > 0 && *s == '#') { s++; n--; }
	while (n > 0 && (*s == ' ' || *s == '\t')) { s++; n--; }
	while (n > 0 && (s[n - 1] == ' ' || s[n - 1] == '\t')) n--;
	return jf_jstr(env, s, n);
}

void doc_char_box(const doc *d, int line, int ch, float box[4])
{
	int row = line - d->pages[d->lines[line].page].first_line;
	box[0] = DOC_MARGIN + ch * DOC_CHAR_W;
	box[1] = DOC_MARGIN + row * DOC_LINE_H;
	box[2] = box[0] + DOC_CHAR_W;
	box[3] = box[1] + DOC_LINE_H;
}

void doc_line_box(const doc *d, int line, float box[4])
{
	float right;
	doc_char_box(d, line, 0, box);
	right = DOC_MARGIN + d->lines[line].len * DOC_CHAR_W;
	box[2] = right < DOC_PAGE_W - DOC_MARGIN ? right : DOC_PAGE_W - DOC_MARGIN;
}

int doc_find(const doc *d, const jchar *pat, int n, int *line, int *ch)
{
	int l, c;
	if (n <= 0 || *line < 0)
		return 0;
	for (l = *line; l < d->nlines; l++) {
		const jchar *s = d->text + d->lines[l].start;
		int len = d->lines[l].len;
		for (c = (l == *line && *ch > 0) ? *ch : 0; c + n <= len; c++) {
			if (memcmp(s + c, pat, sizeof(jchar) * (size_t)n) == 0) {
				*line = l;
				*ch = c;
				return 1;
			}
		}
	}
	return 0;
}

/* The pixel rect of the bar of line l, before clipping; 0 when the line has no text. */
static int bar_rect(const doc *d, int l, double ox, double oy, double sx, double sy, int r[4])
{
	float box[4];
	if (d->lines[l].len == 0)
		return 0;
	doc_line_box(d, l, box);
	r[0] = (int)(box[0] * sx - ox);
	r[1] = (int)((box[1] + 4) * sy - oy);
	r[2] = (int)(box[2] * sx - ox);
	r[3] = (int)((box[3] - 4) * sy - oy);
	if (r[3] <= r[1])
		r[3] = r[1] + 1;
	if (r[2] <= r[0])
		r[2] = r[0] + 1;
	return 1;
}

void doc_paint_pixels(jint *px, int w, int h, int stride, const doc *d, int page,
		double ox, double oy, double sx, double sy)
{
	int y, x, l;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++)
			px[y * stride + x] = DOC_WHITE;
	if (page < 0 || page >= d->npages)
		return;
	for (l = d->pages[page].first_line; l < d->pages[page].first_line + d->pages[page].nlines; l++) {
		int r[4];
		if (!bar_rect(d, l, ox, oy, sx, sy, r))
			continue;
		for (y = r[1] < 0 ? 0 : r[1]; y < r[3] && y < h; y++)
			for (x = r[0] < 0 ? 0 : r[0]; x < r[2] && x < w; x++)
				px[y * stride + x] = DOC_BAR_COLOR;
	}
}

int doc_bitmap_size(JNIEnv *env, jobject bmp, int *w, int *h)
{
	jclass c;
	if (bmp == NULL)
		return 0;
	c = (*env)->GetObjectClass(env, bmp);
	*w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
	*h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
	(*env)->DeleteLocalRef(env, c);
	return !(*env)->ExceptionCheck(env);
}

int doc_fill_bitmap(JNIEnv *env, jobject bmp, int l, int t, int r, int b, jint argb)
{
	int w, h, i, n;
	jintArray arr;
	jint *buf;
	jclass c;

	if (!doc_bitmap_size(env, bmp, &w, &h))
		return 0;
	if (l < 0) l = 0;
	if (t < 0) t = 0;
	if (r > w) r = w;
	if (b > h) b = h;
	if (r <= l || b <= t)
		return 1;
	n = (r - l) * (b - t);
	buf = malloc(sizeof(jint) * (size_t)n);
	for (i = 0; i < n; i++)
		buf[i] = argb;
	arr = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, arr, 0, n, buf);
	free(buf);
	c = (*env)->GetObjectClass(env, bmp);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"),
			arr, 0, r - l, l, t, r - l, b - t);
	(*env)->DeleteLocalRef(env, c);
	(*env)->DeleteLocalRef(env, arr);
	return !(*env)->ExceptionCheck(env);
}

int doc_erase_bitmap(JNIEnv *env, jobject bmp, jint argb)
{
	jclass c;
	if (bmp == NULL)
		return 0;
	c = (*env)->GetObjectClass(env, bmp);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "eraseColor", "(I)V"), argb);
	(*env)->DeleteLocalRef(env, c);
	return !(*env)->ExceptionCheck(env);
}

int doc_paint_bitmap(JNIEnv *env, jobject bmp, const doc *d, int page,
		double ox, double oy, double sx, double sy)
{
	int l;

	if (bmp == NULL || d == NULL || page < 0 || page >= d->npages || !doc_erase_bitmap(env, bmp, DOC_WHITE))
		return 0;
	for (l = d->pages[page].first_line; l < d->pages[page].first_line + d->pages[page].nlines; l++) {
		int r[4];
		if (bar_rect(d, l, ox, oy, sx, sy, r) && !doc_fill_bitmap(env, bmp, r[0], r[1], r[2], r[3], DOC_BAR_COLOR))
			return 0;
	}
	return 1;
}

/* ---- JNI field helpers ---- */

static jfieldID fid(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jclass c;
	jfieldID f;
	if (o == NULL)
		return NULL;
	c = (*env)->GetObjectClass(env, o);
	f = (*env)->GetFieldID(env, c, name, sig);
	(*env)->DeleteLocalRef(env, c);
	if (f == NULL)
		(*env)->ExceptionClear(env);
	return f;
}

jlong jf_get_long(JNIEnv *env, jobject o, const char *name)
{
	jfieldID f = fid(env, o, name, "J");
	return f ? (*env)->GetLongField(env, o, f) : 0;
}

jint jf_get_int(JNIEnv *env, jobject o, const char *name)
{
	jfieldID f = fid(env, o, name, "I");
	return f ? (*env)->GetIntField(env, o, f) : 0;
}

jfloat jf_get_float(JNIEnv *env, jobject o, const char *name)
{
	jfieldID f = fid(env, o, name, "F");
	return f ? (*env)->GetFloatField(env, o, f) : 0;
}

jdouble jf_get_double(JNIEnv *env, jobject o, const char *name)
{
	jfieldID f = fid(env, o, name, "D");
	return f ? (*env)->GetDoubleField(env, o, f) : 0;
}

jboolean jf_get_bool(JNIEnv *env, jobject o, const char *name)
{
	jfieldID f = fid(env, o, name, "Z");
	return f ? (*env)->GetBooleanField(env, o, f) : JNI_FALSE;
}

jobject jf_get_obj(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jfieldID f = fid(env, o, name, sig);
	return f ? (*env)->GetObjectField(env, o, f) : NULL;
}

void jf_set_long(JNIEnv *env, jobject o, const char *name, jlong v)
{
	jfieldID f = fid(env, o, name, "J");
	if (f) (*env)->SetLongField(env, o, f, v);
}

void jf_set_int(JNIEnv *env, jobject o, const char *name, jint v)
{
	jfieldID f = fid(env, o, name, "I");
	if (f) (*env)->SetIntField(env, o, f, v);
}

void jf_set_float(JNIEnv *env, jobject o, const char *name, jfloat v)
{
	jfieldID f = fid(env, o, name, "F");
	if (f) (*env)->SetFloatField(env, o, f, v);
}

void jf_set_double(JNIEnv *env, jobject o, const char *name, jdouble v)
{
	jfieldID f = fid(env, o, name, "D");
	if (f) (*env)->SetDoubleField(env, o, f, v);
}

void jf_set_bool(JNIEnv *env, jobject o, const char *name, jboolean v)
{
	jfieldID f = fid(env, o, name, "Z");
	if (f) (*env)->SetBooleanField(env, o, f, v);
}

void jf_set_obj(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v)
{
	jfieldID f = fid(env, o, name, sig);
	if (f) (*env)->SetObjectField(env, o, f, v);
}

void jf_set_str(JNIEnv *env, jobject o, const char *name, const char *utf8)
{
	jstring s = utf8 ? (*env)->NewStringUTF(env, utf8) : NULL;
	jf_set_obj(env, o, name, "Ljava/lang/String;", s);
	if (s) (*env)->DeleteLocalRef(env, s);
}

void jf_set_static_long(JNIEnv *env, jclass c, const char *name, jlong v)
{
	jfieldID f = (*env)->GetStaticFieldID(env, c, name, "J");
	if (f) (*env)->SetStaticLongField(env, c, f, v);
	else (*env)->ExceptionClear(env);
}

jobject jf_new(JNIEnv *env, const char *cls)
{
	jclass c = (*env)->FindClass(env, cls);
	jobject o;
	if (c == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	(*env)->DeleteLocalRef(env, c);
	return o;
}

char *jf_utf(JNIEnv *env, jstring s)
{
	const char *u;
	char *r;
	if (s == NULL)
		return NULL;
	u = (*env)->GetStringUTFChars(env, s, NULL);
	r = strdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return r;
}

jstring jf_jstr(JNIEnv *env, const jchar *s, int n)
{
	return (*env)->NewString(env, s, n);
}

void doc_rect_set(JNIEnv *env, jobject rect, const float box[4])
{
	jf_set_float(env, rect, "left", box[0]);
	jf_set_float(env, rect, "top", box[1]);
	jf_set_float(env, rect, "right", box[2]);
	jf_set_float(env, rect, "bottom", box[3]);
}

void jf_call1(JNIEnv *env, jobject o, const char *name, const char *sig, jobject arg)
{
	jclass c = (*env)->GetObjectClass(env, o);
	jmethodID m = (*env)->GetMethodID(env, c, name, sig);
	(*env)->DeleteLocalRef(env, c);
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	if (sig[strlen(sig) - 1] == 'Z')
		(*env)->CallBooleanMethod(env, o, m, arg);
	else
		(*env)->CallVoidMethod(env, o, m, arg);
}

jobject doc_new_rect(JNIEnv *env, const float box[4])
{
	jobject r = jf_new(env, "com/galvovex/commondef/CommonRect");
	if (r)
		doc_rect_set(env, r, box);
	return r;
}
