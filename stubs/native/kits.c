/*
 * Plain stand-in for the renderer library "xekdpkmercepub": shared part of the pdfkit, epubkit
 * and txtkit JNI files (see kits.h). It is not the real renderer.
 */
#include "kits.h"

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

/* A new com.galvovex.commondef.CommonBox with the sides of box. */
static jobject kit_new_box(JNIEnv *env, const float box[4])
{
	jclass c = (*env)->FindClass(env, "com/galvovex/commondef/CommonBox");
	jobject o;

	if (c == NULL)
		return NULL;
	o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(FFFF)V"), box[0], box[1], box[2], box[3]);
	(*env)->DeleteLocalRef(env, c);
	return o;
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
		o = kit_new_box(env, box);
		jf_call1(env, list, "add", "(Ljava/lang/Object;)Z", o);
		(*env)->DeleteLocalRef(env, o);
		n++;
	}
	return n;
}

/* One CommonSearchResult with the box of the hit, handed to the page's AddSearchResult. */
static void kit_hit(JNIEnv *env, jobject thiz, const doc *d, int line, int ch, int n, float scale, int flip)
{
	jobject res = jf_new(env, "com/galvovex/commondef/CommonSearchResult");
	jobject rects = jf_get_obj(env, res, "rects", "Ljava/util/ArrayList;");
	jobject rc;
	float a[4], b[4], top;
	int i;

	doc_char_box(d, line, ch, a);
	doc_char_box(d, line, ch + n - 1, b);
	a[2] = b[2];
	if (flip) {
		top = a[1];
		a[1] = DOC_PAGE_H - a[3];
		a[3] = DOC_PAGE_H - top;
	}
	for (i = 0; i < 4; i++)
		a[i] *= scale;
	rc = doc_new_rect(env, a);
	jf_call1(env, rects, "add", "(Ljava/lang/Object;)Z", rc);
	jf_call1(env, thiz, "AddSearchResult", "(Lcom/galvovex/commondef/CommonSearchResult;)V", res);
	(*env)->DeleteLocalRef(env, rc);
	(*env)->DeleteLocalRef(env, rects);
	(*env)->DeleteLocalRef(env, res);
}

/*
 * Reports each hit of option.pattern on page to thiz.AddSearchResult, boxes scaled by scale
 * (flip: in math coordinates); 1 found, 2 no match, 4 error.
 */
jint kit_find_in_page(JNIEnv *env, jobject thiz, const doc *d, int page, jobject option, float scale, int flip)
{
	jstring pat = option ? jf_get_obj(env, option, "pattern", "Ljava/lang/String;") : NULL;
	const jchar *s;
	int n, line, ch = 0, hits = 0;

	if (pat == NULL || (n = (*env)->GetStringLength(env, pat)) == 0 || page < 0 || page >= d->npages)
		return 4;
	line = d->pages[page].first_line;
	s = (*env)->GetStringChars(env, pat, NULL);
	while (doc_find(d, s, n, &line, &ch) && d->lines[line].page == page) {
		kit_hit(env, thiz, d, line, ch, n, scale, flip);
		hits++;
		ch++;
	}
	(*env)->ReleaseStringChars(env, pat, s);
	return hits ? 1 : 2;
}
