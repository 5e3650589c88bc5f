/*
 * Plain stand-in for the renderer library "xekdpkmercepub": shared part of the pdfkit, epubkit
 * and txtkit JNI files (see kits.h). It is not the real renderer.
 */
#include "kits.h"

#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

kit_doc *kit_open(JNIEnv *env, jstring path)
{
	char *p = jf_utf(env, path);
	doc *d = p ? doc_open(p) : NULL;
	kit_doc *k;
	int i, n = 1;

	free(p);
	if (d == NULL)
		return NULL;
	k = calloc(1, sizeof(kit_doc));
	k->d = d;
	k->pages = calloc((size_t)d->npages, sizeof(kit_item));
	k->entries = calloc((size_t)d->noutline + 1, sizeof(kit_item));
	k->start = calloc((size_t)d->npages + 1, sizeof(int));
	for (i = 0; i < d->npages; i++) {
		k->pages[i].owner = k;
		k->pages[i].index = i;
	}
	for (i = 0; i < d->noutline; i++) {
		k->entries[i].owner = k;
		k->entries[i].index = i;
	}
	for (i = 0; i < d->ntext; i++)
		if (d->text[i] == '\f')
			k->start[n++] = i + 1;
	k->start[d->npages] = d->ntext;
	return k;
}

void kit_close(kit_doc *k)
{
	if (k == NULL)
		return;
	doc_close(k->d);
	free(k->pages);
	free(k->entries);
	free(k->start);
	free(k);
}

/* The page that holds text position pos; a position past the end is on the last page. */
int kit_page_at(const kit_doc *k, long pos)
{
	int p = 0;
	while (p + 1 < k->d->npages && pos >= k->start[p + 1])
		p++;
	return p;
}

int kit_entry_page(const doc *d, int i)
{
	return d->lines[d->outline[i]].page;
}

/* The title is the first outline entry, as for CEBX. */
void kit_doc_info(JNIEnv *env, const doc *d, jobject info)
{
	if (d == NULL || info == NULL || d->noutline == 0)
		return;
	jf_set_obj(env, info, "title", "Ljava/lang/String;", doc_outline_title(env, d, 0));
}

/* Sets the static mInitialized of the wrapper class; true. */
jboolean kit_set_initialized(JNIEnv *env, jobject thiz, jlong v)
{
	jclass c = (*env)->GetObjectClass(env, thiz);
	jf_set_static_long(env, c, "mInitialized", v);
	(*env)->DeleteLocalRef(env, c);
	return JNI_TRUE;
}

/* Opens the document at path into the handle field (0 when it fails to open). */
jboolean kit_open_field(JNIEnv *env, jobject thiz, const char *field, jstring path)
{
	kit_doc *k = kit_open(env, path);
	jf_set_long(env, thiz, field, HND(k));
	return k ? JNI_TRUE : JNI_FALSE;
}

/*
 * Paints page into the ARGB buffer that a CommonBitmapInfoDev describes, with the transform t
 * (ox, oy, sx, sy) of doc_paint_pixels; false when the buffer is too small.
 */
jboolean kit_paint_pixels(JNIEnv *env, jobject info, jintArray buf, const doc *d, int page, const double t[4])
{
	int w, h, stride;
	jint *px;

	if (info == NULL || buf == NULL || page < 0 || page >= d->npages)
		return JNI_FALSE;
	w = jf_get_int(env, info, "biWidth");
	h = jf_get_int(env, info, "biHeight");
	stride = (int)(jf_get_long(env, info, "biStride") / 4);
	if (stride < w)
		stride = w;
	if (w <= 0 || h <= 0 || (*env)->GetArrayLength(env, buf) < (jsize)(stride * (h - 1) + w))
		return JNI_FALSE;
	px = (*env)->GetIntArrayElements(env, buf, NULL);
	doc_paint_pixels(px, w, h, stride, d, page, t[0], t[1], t[2], t[3]);
	(*env)->ReleaseIntArrayElements(env, buf, px, 0);
	return JNI_TRUE;
}

/* A new object of class cls (CommonBox or CommonRect) with the sides of box. */
jobject kit_new_box(JNIEnv *env, const char *cls, const float box[4])
{
	jclass c = (*env)->FindClass(env, cls);
	jmethodID m;
	jobject o;

	if (c == NULL)
		return NULL;
	m = (*env)->GetMethodID(env, c, "<init>", "(FFFF)V");
	if (m != NULL) {
		o = (*env)->NewObject(env, c, m, box[0], box[1], box[2], box[3]);
	} else {
		(*env)->ExceptionClear(env);
		o = jf_new(env, cls);
		doc_rect_set(env, o, box);
	}
	(*env)->DeleteLocalRef(env, c);
	return o;
}

/* Calls a void or boolean method; false when it returns false or throws. */
jboolean kit_call(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
	jclass c;
	jmethodID m;
	jboolean r = JNI_TRUE;
	va_list ap;

	if (o == NULL)
		return JNI_FALSE;
	c = (*env)->GetObjectClass(env, o);
	m = (*env)->GetMethodID(env, c, name, sig);
	(*env)->DeleteLocalRef(env, c);
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		return JNI_FALSE;
	}
	va_start(ap, sig);
	if (sig[strlen(sig) - 1] == 'Z')
		r = (*env)->CallBooleanMethodV(env, o, m, ap);
	else
		(*env)->CallVoidMethodV(env, o, m, ap);
	va_end(ap);
	return (*env)->ExceptionCheck(env) ? JNI_FALSE : r;
}

/*
 * Adds to list one CommonBox per line of page for the chars at text positions from..to (both
 * included), scaled by scale; returns how many.
 */
int kit_line_boxes(JNIEnv *env, const kit_doc *k, int page, long from, long to, jobject list, float scale)
{
	const doc *d = k->d;
	int l, n = 0;

	if (page < 0 || page >= d->npages || list == NULL)
		return 0;
	for (l = d->pages[page].first_line; l < d->pages[page].first_line + d->pages[page].nlines; l++) {
		long a = from - d->lines[l].start, b = to - d->lines[l].start, i;
		float box[4], last[4];
		jobject o;

		if (a < 0)
			a = 0;
		if (b >= d->lines[l].len)
			b = d->lines[l].len - 1;
		if (a > b)
			continue;
		doc_char_box(d, l, (int)a, box);
		doc_char_box(d, l, (int)b, last);
		box[2] = last[2];
		for (i = 0; i < 4; i++)
			box[i] *= scale;
		o = kit_new_box(env, "com/galvovex/commondef/CommonBox", box);
		jf_call1(env, list, "add", "(Ljava/lang/Object;)Z", o);
		(*env)->DeleteLocalRef(env, o);
		n++;
	}
	return n;
}

/*
 * Finds the pattern from (from_line, first_ch) up to line to_line (excluded) and calls hit for
 * each match; returns the number of matches, -1 for an empty pattern.
 */
int kit_find(JNIEnv *env, const doc *d, jstring pat, int from_line, int to_line, int first_ch,
		void (*hit)(JNIEnv *, jobject, const doc *, int, int, int), jobject target)
{
	const jchar *p;
	int n, line = from_line, ch = first_ch, hits = 0;

	if (pat == NULL || (n = (*env)->GetStringLength(env, pat)) == 0)
		return -1;
	p = (*env)->GetStringChars(env, pat, NULL);
	while (doc_find(d, p, n, &line, &ch) && line < to_line) {
		hit(env, target, d, line, ch, n);
		hits++;
		ch++;
	}
	(*env)->ReleaseStringChars(env, pat, p);
	return hits;
}
