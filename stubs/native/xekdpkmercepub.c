/*
 * Plain stand-in for the native document renderer library "xekdpkmercepub", which is not
 * available: the JNI side of the cebxkit wrappers (com.galvovex.cebxkit). It is not the real
 * renderer. Documents follow the plain model of doc.h (a UTF-8 text file, pages split by form
 * feeds, '#' lines as outline entries, one fixed portrait page box).
 *
 * Handles kept in the Java fields:
 *   CEBXFileWrapper.mXEKFile        a doc (the opened file),
 *   mXEKDoc                         a cx_doc (its own doc plus page, outline and flow state),
 *   mXEKStructureDoc / mhandle      the cx_flow inside that cx_doc,
 *   CEBXOutlineWrapper.mXEKOutline  the cx_doc itself (its children are the '#' entries),
 *   mXEKOutlineElem                 a cx_item, mXEKPage a cx_page, mXEKGraphicRef a cx_ref (one
 *                                   text line of a page), xekGraphicRefEnumerator a cx_enum.
 * Fixed pages: a graphic ref is a non-empty line, with one text code; its ID is line index + 1.
 * Flow: a position is (line, char); rows wrap a line at the display box width; the document end
 * is (INT_MAX, INT_MAX). The extension part is saved to "<document path>.ext".
 */
#include "kits.h"

#include <limits.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CX(name) JNICALL Java_com_galvovex_cebxkit_##name
#define PTR(h) ((void *)(intptr_t)(h))
#define HND(p) ((jlong)(intptr_t)(p))
#define UNIT_TYPE_TEXT 13
#define MM_PER_UNIT (25.4f / 72.0f)

typedef struct cx_doc cx_doc;
typedef struct cx_page cx_page;

typedef struct {
	cx_page *page;
	int line;
} cx_ref;

typedef struct {
	cx_page *page;
	int cursor;
} cx_enum;

struct cx_page {
	cx_doc *owner;
	int page;
	cx_ref *refs;
	int nrefs;
	int cursor;
	cx_enum en;
};

typedef struct {
	cx_doc *owner;
	int index;
} cx_item;

typedef struct {
	int line, c0, c1;
	float top;
} cx_row;

typedef struct {
	cx_doc *owner;
	cx_row *rows;
	int nrows;
	int cols;
	float left, rowh, charw;
} cx_flow;

struct cx_doc {
	doc *d;
	cx_page **pages;
	cx_item *items;
	cx_flow flow;
	jbyte *part;
	jsize npart;
	int has_part;
};

static const doc *field_doc(JNIEnv *env, jobject o, const char *field)
{
	cx_doc *cx = PTR(jf_get_long(env, o, field));
	return cx ? cx->d : NULL;
}

static int line_len(const doc *d, int l)
{
	return d->lines[l].len;
}

/* Hands a new CommonRect with the given sides to a Java method of o that takes one. */
static void add_rect(JNIEnv *env, jobject o, const char *name, const char *sig, const float box[4])
{
	jobject r = doc_new_rect(env, box);
	jf_call1(env, o, name, sig, r);
	(*env)->DeleteLocalRef(env, r);
}

/* ---- CEBXFileWrapper ---- */

static doc *file_doc(JNIEnv *env, jobject thiz)
{
	return PTR(jf_get_long(env, thiz, "mXEKFile"));
}

JNIEXPORT void CX(CEBXFileWrapper_Close)(JNIEnv *env, jobject thiz)
{
	doc_close(file_doc(env, thiz));
	jf_set_long(env, thiz, "mXEKFile", 0);
}

JNIEXPORT jboolean CX(CEBXFileWrapper_Open)(JNIEnv *env, jobject thiz, jstring path, jint mode)
{
	char *p = jf_utf(env, path);
	doc *d = p ? doc_open(p) : NULL;
	(void)mode;
	free(p);
	if (d == NULL)
		return JNI_FALSE;
	doc_close(file_doc(env, thiz));
	jf_set_long(env, thiz, "mXEKFile", HND(d));
	return JNI_TRUE;
}

/* The callback object offers no file operations, so nothing can be opened through it. */
JNIEXPORT jboolean CX(CEBXFileWrapper_OpenOP)(JNIEnv *env, jobject thiz, jobject op, jint mode)
{
	(void)env; (void)thiz; (void)op; (void)mode;
	return JNI_FALSE;
}

JNIEXPORT jboolean CX(CEBXFileWrapper_Init)(JNIEnv *env, jobject thiz, jstring font, jstring app, jstring sso)
{
	jclass c = (*env)->GetObjectClass(env, thiz);
	(void)font; (void)app; (void)sso;
	jf_set_static_long(env, c, "mInitialized", 1);
	return JNI_TRUE;
}

/* Fonts are not used by the plain pages; the callers read false as "registered". */
JNIEXPORT jboolean CX(CEBXFileWrapper_RegisterFontFaceName)(JNIEnv *env, jobject thiz, jstring face, jstring file)
{
	(void)env; (void)thiz; (void)face; (void)file;
	return JNI_FALSE;
}

JNIEXPORT jboolean CX(CEBXFileWrapper_Destroy)(JNIEnv *env, jobject thiz)
{
	jclass c = (*env)->GetObjectClass(env, thiz);
	jf_set_static_long(env, c, "mInitialized", 0);
	return JNI_TRUE;
}

JNIEXPORT jint CX(CEBXFileWrapper_GetDocumentCount)(JNIEnv *env, jobject thiz)
{
	return file_doc(env, thiz) ? 1 : 0;
}

JNIEXPORT void CX(CEBXFileWrapper_GetCustomInfo)(JNIEnv *env, jobject thiz, jint id, jint index, jobject info)
{
	(void)env; (void)thiz; (void)id; (void)index; (void)info;
}

JNIEXPORT jint CX(CEBXFileWrapper_GetCustomInfoCount)(JNIEnv *env, jobject thiz, jint id)
{
	(void)env; (void)thiz; (void)id;
	return 0;
}

JNIEXPORT void CX(CEBXFileWrapper_GetDocCoverData)(JNIEnv *env, jobject thiz, jint id, jobject info)
{
	(void)thiz; (void)id;
	jf_set_long(env, info, "filedatalength", 0);
}

JNIEXPORT jint CX(CEBXFileWrapper_GetDocSecurityType)(JNIEnv *env, jobject thiz, jint id)
{
	return file_doc(env, thiz) && id == 0 ? 0 : -1;
}

JNIEXPORT void CX(CEBXFileWrapper_GetFileVersion)(JNIEnv *env, jobject thiz, jobject ver)
{
	if (file_doc(env, thiz) == NULL)
		return;
	jf_set_int(env, ver, "subset", 16);
	jf_set_int(env, ver, "version", 0x0101);
}

/* The title is the first outline entry. */
static void fill_doc_info(JNIEnv *env, const doc *d, jobject info)
{
	jstring t;
	if (d == NULL || info == NULL || d->noutline == 0)
		return;
	t = doc_outline_title(env, d, 0);
	jf_set_obj(env, info, "title", "Ljava/lang/String;", t);
}

JNIEXPORT void CX(CEBXFileWrapper_GetDocInfo)(JNIEnv *env, jobject thiz, jint id, jobject info)
{
	(void)id;
	fill_doc_info(env, file_doc(env, thiz), info);
}

static void free_page(cx_page *pg)
{
	if (pg == NULL)
		return;
	free(pg->refs);
	free(pg);
}

JNIEXPORT void CX(CEBXFileWrapper_CloseXEKDoc)(JNIEnv *env, jobject thiz, jlong h)
{
	cx_doc *cx = PTR(h);
	int i;
	(void)env; (void)thiz;
	if (cx == NULL)
		return;
	for (i = 0; i < cx->d->npages; i++)
		free_page(cx->pages[i]);
	free(cx->pages);
	free(cx->items);
	free(cx->flow.rows);
	free(cx->part);
	doc_close(cx->d);
	free(cx);
}

static jlong open_xek_doc(JNIEnv *env, jobject thiz, jint id)
{
	doc *f = file_doc(env, thiz);
	cx_doc *cx;
	int i;

	if (f == NULL || id != 0)
		return -1;
	cx = calloc(1, sizeof(cx_doc));
	cx->d = doc_open(f->path);
	if (cx->d == NULL) {
		free(cx);
		return -1;
	}
	cx->pages = calloc((size_t)cx->d->npages, sizeof(cx_page *));
	cx->items = calloc((size_t)cx->d->noutline + 1, sizeof(cx_item));
	for (i = 0; i < cx->d->noutline; i++) {
		cx->items[i].owner = cx;
		cx->items[i].index = i;
	}
	cx->flow.owner = cx;
	jf_set_long(env, thiz, "mXEKDoc", HND(cx));
	jf_set_long(env, thiz, "mXEKStructureDoc", HND(&cx->flow));
	return 0;
}

JNIEXPORT jlong CX(CEBXFileWrapper_OpenXEKDoc__I)(JNIEnv *env, jobject thiz, jint id)
{
	return open_xek_doc(env, thiz, id);
}

/* A plain file asks for no password, so any password opens it. */
JNIEXPORT jlong CX(CEBXFileWrapper_OpenXEKDoc__ILjava_lang_String_2)(JNIEnv *env, jobject thiz, jint id, jstring pwd)
{
	(void)pwd;
	return open_xek_doc(env, thiz, id);
}

/* ---- CEBXDocWrapper ---- */

static cx_doc *this_doc(JNIEnv *env, jobject thiz)
{
	return PTR(jf_get_long(env, thiz, "mXEKDoc"));
}

JNIEXPORT jboolean CX(CEBXDocWrapper_SetDefaultFontFaceName)(JNIEnv *env, jobject thiz, jstring face, jint charset)
{
	(void)env; (void)thiz; (void)face; (void)charset;
	return JNI_TRUE;
}

JNIEXPORT void CX(CEBXDocWrapper_GetDocInfo)(JNIEnv *env, jobject thiz, jobject info)
{
	fill_doc_info(env, field_doc(env, thiz, "mXEKDoc"), info);
}

JNIEXPORT jfloat CX(CEBXDocWrapper_GetDocUnit)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return MM_PER_UNIT;
}

JNIEXPORT jint CX(CEBXDocWrapper_GetPageCount)(JNIEnv *env, jobject thiz)
{
	const doc *d = field_doc(env, thiz, "mXEKDoc");
	return d ? d->npages : 0;
}

JNIEXPORT jboolean CX(CEBXDocWrapper_GetPageBox)(JNIEnv *env, jobject thiz, jlong page, jint type, jobject rect)
{
	const doc *d = field_doc(env, thiz, "mXEKDoc");
	float box[4] = {0, 0, DOC_PAGE_W, DOC_PAGE_H};
	(void)type;
	if (d == NULL || rect == NULL || page < 1 || page > d->npages)
		return JNI_FALSE;
	doc_rect_set(env, rect, box);
	return JNI_TRUE;
}

static char *part_path(const cx_doc *cx)
{
	char *p = malloc(strlen(cx->d->path) + 5);
	sprintf(p, "%s.ext", cx->d->path);
	return p;
}

JNIEXPORT jboolean CX(CEBXDocWrapper_GetExtensionPart)(JNIEnv *env, jobject thiz, jobject part)
{
	cx_doc *cx = this_doc(env, thiz);
	char *p, *data;
	long n;
	jclass c;
	jbyteArray buf;

	if (cx == NULL || part == NULL)
		return JNI_FALSE;
	p = part_path(cx);
	data = doc_read_all(p, &n);
	free(p);
	if (data == NULL)
		return JNI_FALSE;
	c = (*env)->GetObjectClass(env, part);
	(*env)->CallVoidMethod(env, part, (*env)->GetMethodID(env, c, "NewData", "(I)V"), (jint)n);
	buf = jf_get_obj(env, part, "filedataBuf", "[B");
	if (buf != NULL)
		(*env)->SetByteArrayRegion(env, buf, 0, (jsize)n, (const jbyte *)data);
	free(data);
	return buf != NULL;
}

JNIEXPORT jboolean CX(CEBXDocWrapper_SetExtensionPart)(JNIEnv *env, jobject thiz, jobject part)
{
	cx_doc *cx = this_doc(env, thiz);
	jbyteArray buf = part ? jf_get_obj(env, part, "filedataBuf", "[B") : NULL;
	if (cx == NULL || buf == NULL)
		return JNI_FALSE;
	free(cx->part);
	cx->npart = (*env)->GetArrayLength(env, buf);
	cx->part = malloc((size_t)cx->npart + 1);
	(*env)->GetByteArrayRegion(env, buf, 0, cx->npart, cx->part);
	cx->has_part = 1;
	return JNI_TRUE;
}

/* Writes the extension part set since the last save to the file beside the document. */
JNIEXPORT jboolean CX(CEBXDocWrapper_Save)(JNIEnv *env, jobject thiz, jboolean org)
{
	cx_doc *cx = this_doc(env, thiz);
	char *p;
	FILE *f;
	int ok;
	(void)org;
	if (cx == NULL)
		return JNI_FALSE;
	if (!cx->has_part)
		return JNI_TRUE;
	p = part_path(cx);
	f = fopen(p, "wb");
	free(p);
	if (f == NULL)
		return JNI_FALSE;
	ok = fwrite(cx->part, 1, (size_t)cx->npart, f) == (size_t)cx->npart;
	ok = fclose(f) == 0 && ok;
	if (ok)
		cx->has_part = 0;
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* Document units to pixels: dpi / 72 times the scale, the clip's top left at pixel (0, 0). */
static void page_transform(JNIEnv *env, jobject clip, jint dpi, jdouble ma, jdouble mb, double t[4])
{
	t[2] = ma * dpi / 72.0;
	t[3] = mb * dpi / 72.0;
	t[0] = clip ? jf_get_float(env, clip, "left") * t[2] : 0;
	t[1] = clip ? jf_get_float(env, clip, "top") * t[3] : 0;
}

JNIEXPORT jboolean CX(CEBXDocWrapper_RenderPage)(JNIEnv *env, jobject thiz, jobject info, jintArray buf,
		jint page, jint dpi, jobject clip, jdouble ma, jdouble mb, jdouble mc, jlong flags)
{
	const doc *d = field_doc(env, thiz, "mXEKDoc");
	double t[4];
	(void)mc; (void)flags;

	if (d == NULL || page < 1 || page > d->npages)
		return JNI_FALSE;
	page_transform(env, clip, dpi, ma, mb, t);
	return kit_paint_pixels(env, info, buf, d, page - 1, t);
}

JNIEXPORT jboolean CX(CEBXDocWrapper_RenderPageOnBitmap)(JNIEnv *env, jobject thiz, jobject bmp,
		jint page, jint dpi, jobject clip, jdouble ma, jdouble mb, jdouble mc, jlong flags)
{
	const doc *d = field_doc(env, thiz, "mXEKDoc");
	double t[4];
	(void)mc; (void)flags;
	if (d == NULL)
		return JNI_FALSE;
	page_transform(env, clip, dpi, ma, mb, t);
	return doc_paint_bitmap(env, bmp, d, page - 1, t[0], t[1], t[2], t[3]) ? JNI_TRUE : JNI_FALSE;
}

static cx_page *get_page(cx_doc *cx, int pagenum)
{
	cx_page *pg;
	const doc *d;
	int l;

	if (cx == NULL || pagenum < 1 || pagenum > cx->d->npages)
		return NULL;
	if (cx->pages[pagenum - 1])
		return cx->pages[pagenum - 1];
	d = cx->d;
	pg = calloc(1, sizeof(cx_page));
	pg->owner = cx;
	pg->page = pagenum - 1;
	pg->refs = calloc((size_t)d->pages[pg->page].nlines + 1, sizeof(cx_ref));
	for (l = d->pages[pg->page].first_line; l < d->pages[pg->page].first_line + d->pages[pg->page].nlines; l++) {
		if (line_len(d, l) == 0)
			continue;
		pg->refs[pg->nrefs].page = pg;
		pg->refs[pg->nrefs].line = l;
		pg->nrefs++;
	}
	pg->cursor = -1;
	pg->en.page = pg;
	pg->en.cursor = -1;
	cx->pages[pagenum - 1] = pg;
	return pg;
}

JNIEXPORT jlong CX(CEBXDocWrapper_GetXEKPage)(JNIEnv *env, jobject thiz, jint pagenum)
{
	return HND(get_page(this_doc(env, thiz), pagenum));
}

JNIEXPORT jlong CX(CEBXDocWrapper_GetXEKOutline)(JNIEnv *env, jobject thiz)
{
	return HND(this_doc(env, thiz));
}

/* The pattern of a CommonSearchOption, NULL without one. */
static jstring option_pattern(JNIEnv *env, jobject option)
{
	return option ? jf_get_obj(env, option, "pattern", "Ljava/lang/String;") : NULL;
}

static void add_page_hit(JNIEnv *env, jobject thiz, const doc *d, int line, int ch, int n)
{
	jobject res = jf_new(env, "com/galvovex/commondef/CommonSearchResult");
	jobject rects = jf_get_obj(env, res, "rects", "Ljava/util/ArrayList;");
	float a[4], b[4];
	doc_char_box(d, line, ch, a);
	doc_char_box(d, line, ch + n - 1, b);
	a[2] = b[2];
	add_rect(env, rects, "add", "(Ljava/lang/Object;)Z", a);
	jf_call1(env, thiz, "AddSearchResult", "(Lcom/galvovex/commondef/CommonSearchResult;)V", res);
	(*env)->DeleteLocalRef(env, rects);
	(*env)->DeleteLocalRef(env, res);
}

/* 1 found, 2 no match, 4 error. */
JNIEXPORT jint CX(CEBXDocWrapper_XEKFindTextInPage)(JNIEnv *env, jobject thiz, jint pagenum, jobject option)
{
	const doc *d = field_doc(env, thiz, "mXEKDoc");
	int hits, first;
	if (d == NULL || pagenum < 1 || pagenum > d->npages)
		return 4;
	first = d->pages[pagenum - 1].first_line;
	hits = kit_find(env, d, option_pattern(env, option), first, first + d->pages[pagenum - 1].nlines, 0, add_page_hit, thiz);
	return hits < 0 ? 4 : hits > 0 ? 1 : 2;
}

/* ---- outline ---- */

JNIEXPORT jint CX(CEBXOutlineWrapper_GetChildCount)(JNIEnv *env, jobject thiz)
{
	cx_doc *cx = PTR(jf_get_long(env, thiz, "mXEKOutline"));
	return cx ? cx->d->noutline : 0;
}

JNIEXPORT jlong CX(CEBXOutlineWrapper_GetXEKChildByIndex)(JNIEnv *env, jobject thiz, jint i)
{
	cx_doc *cx = PTR(jf_get_long(env, thiz, "mXEKOutline"));
	return cx && i >= 0 && i < cx->d->noutline ? HND(&cx->items[i]) : 0;
}

static cx_item *this_item(JNIEnv *env, jobject thiz)
{
	return PTR(jf_get_long(env, thiz, "mXEKOutlineElem"));
}

JNIEXPORT jboolean CX(CEBXOutlineElemWrapper_GetGotoDest)(JNIEnv *env, jobject thiz, jobject dest)
{
	cx_item *it = this_item(env, thiz);
	if (it == NULL || dest == NULL)
		return JNI_FALSE;
	jf_set_int(env, dest, "index", it->owner->d->lines[it->owner->d->outline[it->index]].page + 1);
	return JNI_TRUE;
}

/* The outline is flat. */
JNIEXPORT jint CX(CEBXOutlineElemWrapper_GetChildCount)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return 0;
}

JNIEXPORT jstring CX(CEBXOutlineElemWrapper_GetTitle)(JNIEnv *env, jobject thiz)
{
	cx_item *it = this_item(env, thiz);
	return it ? doc_outline_title(env, it->owner->d, it->index) : NULL;
}

JNIEXPORT jlong CX(CEBXOutlineElemWrapper_GetXEKChildByIndex)(JNIEnv *env, jobject thiz, jint i)
{
	(void)env; (void)thiz; (void)i;
	return 0;
}

/* ---- CEBXPageWrapper: graphic refs and text codes on a fixed page ---- */

static cx_page *this_page(JNIEnv *env, jobject thiz)
{
	return PTR(jf_get_long(env, thiz, "mXEKPage"));
}

JNIEXPORT void CX(CEBXPageWrapper_Restart)(JNIEnv *env, jobject thiz)
{
	cx_page *pg = this_page(env, thiz);
	if (pg)
		pg->cursor = -1;
}

JNIEXPORT jboolean CX(CEBXPageWrapper_MoveNext)(JNIEnv *env, jobject thiz)
{
	cx_page *pg = this_page(env, thiz);
	if (pg == NULL || pg->cursor + 1 >= pg->nrefs) {
		if (pg)
			pg->cursor = pg->nrefs;
		return JNI_FALSE;
	}
	pg->cursor++;
	return JNI_TRUE;
}

JNIEXPORT void CX(CEBXPageWrapper_End)(JNIEnv *env, jobject thiz)
{
	cx_page *pg = this_page(env, thiz);
	if (pg)
		pg->cursor = -1;
}

JNIEXPORT jlong CX(CEBXPageWrapper_XEKCurrent)(JNIEnv *env, jobject thiz)
{
	cx_page *pg = this_page(env, thiz);
	return pg && pg->cursor >= 0 && pg->cursor < pg->nrefs ? HND(&pg->refs[pg->cursor]) : 0;
}

/* The ref whose line holds y; with clamp, the nearest one. -1 when there is none. */
static int ref_at(const cx_page *pg, double y, int clamp)
{
	int i;
	float box[4];
	for (i = 0; i < pg->nrefs; i++) {
		doc_line_box(pg->owner->d, pg->refs[i].line, box);
		if (y < box[1])
			return clamp ? i : -1;
		if (y < box[3])
			return i;
	}
	return clamp && pg->nrefs > 0 ? pg->nrefs - 1 : -1;
}

static int char_at(const doc *d, int line, double x)
{
	int c = (int)((x - DOC_MARGIN) / DOC_CHAR_W);
	if (c >= line_len(d, line))
		c = line_len(d, line) - 1;
	return c < 0 ? 0 : c;
}

JNIEXPORT jboolean CX(CEBXPageWrapper_CheckPointOnText)(JNIEnv *env, jobject thiz, jdouble x, jdouble y)
{
	cx_page *pg = this_page(env, thiz);
	int r = pg ? ref_at(pg, y, 0) : -1;
	float box[4];
	if (r < 0)
		return JNI_FALSE;
	doc_line_box(pg->owner->d, pg->refs[r].line, box);
	return x >= box[0] && x < box[2];
}

static void set_gref_pos(JNIEnv *env, jobject pos, int line, int ch)
{
	jf_set_long(env, pos, "grefID", line + 1);
	jf_set_int(env, pos, "tcIndex", 0);
	jf_set_int(env, pos, "charIndex", ch);
}

/* Orders two page points into (line, char) pairs; 0 when the page has no text. */
static int page_span(const cx_page *pg, double x1, double y1, double x2, double y2, int s[4])
{
	const doc *d = pg->owner->d;
	int a = ref_at(pg, y1, 1), b = ref_at(pg, y2, 1);
	if (a < 0 || b < 0)
		return 0;
	s[0] = pg->refs[a].line;
	s[1] = char_at(d, s[0], x1);
	s[2] = pg->refs[b].line;
	s[3] = char_at(d, s[2], x2);
	if (s[2] < s[0] || (s[2] == s[0] && s[3] < s[1])) {
		int t0 = s[0], t1 = s[1];
		s[0] = s[2]; s[1] = s[3];
		s[2] = t0; s[3] = t1;
	}
	return 1;
}

JNIEXPORT jboolean CX(CEBXPageWrapper_GetSelectionEndpoint)(JNIEnv *env, jobject thiz, jdouble x1, jdouble y1,
		jdouble x2, jdouble y2, jobject begin, jobject end, jboolean rect)
{
	cx_page *pg = this_page(env, thiz);
	int s[4];
	(void)rect;
	if (pg == NULL || begin == NULL || end == NULL || !page_span(pg, x1, y1, x2, y2, s))
		return JNI_FALSE;
	set_gref_pos(env, begin, s[0], s[1]);
	set_gref_pos(env, end, s[2], s[3]);
	return JNI_TRUE;
}

static jlong gref_enum(cx_page *pg, jint type)
{
	if (pg == NULL || type != UNIT_TYPE_TEXT || pg->nrefs == 0)
		return 0;
	pg->en.cursor = -1;
	return HND(&pg->en);
}

JNIEXPORT jlong CX(CEBXPageWrapper_nativeGetPageGraphicRefEnumerator)(JNIEnv *env, jobject thiz, jint type)
{
	return gref_enum(this_page(env, thiz), type);
}

/* Fills a CxTextCodeInfo for the whole text of a line. */
static void fill_text_code(JNIEnv *env, const doc *d, int line, jobject info)
{
	jclass c = (*env)->GetObjectClass(env, info);
	int n = line_len(d, line), i;
	float box[4], cb[4];
	jcharArray text = (*env)->NewCharArray(env, n);
	jdoubleArray margins;
	jdouble *m;

	doc_line_box(d, line, box);
	(*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "Setbox", "(FFFF)V"), box[0], box[1], box[2], box[3]);
	(*env)->SetCharArrayRegion(env, text, 0, n, d->text + d->lines[line].start);
	(*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "Newtext", "([C)V"), text);
	(*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "Newcharmargins", "(J)V"), (jlong)n);
	jf_set_double(env, info, "xpos", box[0]);
	jf_set_double(env, info, "ypos", box[3] - 4);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, c);
	margins = jf_get_obj(env, info, "charmargins", "[D");
	if (margins == NULL)
		return;
	m = (*env)->GetDoubleArrayElements(env, margins, NULL);
	for (i = 0; i < n; i++) {
		doc_char_box(d, line, i, cb);
		m[i] = (cb[0] + cb[2]) / 2;
	}
	(*env)->ReleaseDoubleArrayElements(env, margins, m, 0);
	(*env)->DeleteLocalRef(env, margins);
}

JNIEXPORT jboolean CX(CEBXPageWrapper_XEKGetPageTextCodeContentStream)(JNIEnv *env, jobject thiz)
{
	cx_page *pg = this_page(env, thiz);
	int i;
	if (pg == NULL)
		return JNI_FALSE;
	for (i = 0; i < pg->nrefs; i++) {
		jobject info = jf_new(env, "com/galvovex/cebxkit/CxTextCodeInfo");
		fill_text_code(env, pg->owner->d, pg->refs[i].line, info);
		jf_call1(env, thiz, "AddTextCodeInfo", "(Lcom/galvovex/cebxkit/CxTextCodeInfo;)V", info);
		(*env)->DeleteLocalRef(env, info);
	}
	return JNI_TRUE;
}

/* Text from (l0, c0) up to (l1, c1), which is left out; lines joined by sep (0 for none). */
static jstring span_text(JNIEnv *env, const doc *d, int l0, int c0, int l1, int c1, jchar sep)
{
	jchar *buf = malloc(sizeof(jchar) * (size_t)(d->ntext + 1));
	int n = 0, l;
	jstring s;
	for (l = l0; l <= l1; l++) {
		int a = l == l0 ? c0 : 0, b = l == l1 ? c1 : line_len(d, l);
		if (b > line_len(d, l))
			b = line_len(d, l);
		if (l > l0 && sep)
			buf[n++] = sep;
		if (b > a) {
			memcpy(buf + n, d->text + d->lines[l].start + a, sizeof(jchar) * (size_t)(b - a));
			n += b - a;
		}
	}
	s = jf_jstr(env, buf, n);
	free(buf);
	return s;
}

JNIEXPORT jstring CX(CEBXPageWrapper_XEKGetTextContentEx)(JNIEnv *env, jobject thiz, jdouble x1, jdouble y1,
		jdouble x2, jdouble y2, jint type, jboolean breakline, jboolean cgu)
{
	cx_page *pg = this_page(env, thiz);
	const doc *d;
	int s[4], l;
	(void)type; (void)cgu;
	if (pg == NULL || !page_span(pg, x1, y1, x2, y2, s))
		return NULL;
	d = pg->owner->d;
	for (l = s[0]; l <= s[2]; l++) {
		float a[4], b[4];
		if (line_len(d, l) == 0)
			continue;
		doc_char_box(d, l, l == s[0] ? s[1] : 0, a);
		doc_char_box(d, l, l == s[2] ? s[3] : line_len(d, l) - 1, b);
		a[2] = b[2];
		add_rect(env, thiz, "AddTextContentRect", "(Lcom/galvovex/commondef/CommonRect;)V", a);
	}
	return span_text(env, d, s[0], s[1], s[2], s[3] + 1, breakline ? '\n' : 0);
}

JNIEXPORT jlong CX(CEBXPageWrapper_XEKGetGraphicREFByID)(JNIEnv *env, jobject thiz, jlong id)
{
	cx_page *pg = this_page(env, thiz);
	int i;
	for (i = 0; pg && i < pg->nrefs; i++)
		if (pg->refs[i].line + 1 == id)
			return HND(&pg->refs[i]);
	return 0;
}

/* ---- graphic refs, enumerators, units ---- */

static cx_ref *this_ref(JNIEnv *env, jobject thiz)
{
	return PTR(jf_get_long(env, thiz, "mXEKGraphicRef"));
}

JNIEXPORT jint CX(CEBXGraphicRefWrapper_GetUnitType)(JNIEnv *env, jobject thiz)
{
	return this_ref(env, thiz) ? UNIT_TYPE_TEXT : 0;
}

JNIEXPORT jint CX(CEBXGraphicRefWrapper_GetTextCodeCount)(JNIEnv *env, jobject thiz)
{
	return this_ref(env, thiz) ? 1 : 0;
}

JNIEXPORT jboolean CX(CEBXGraphicRefWrapper_GetTextCode)(JNIEnv *env, jobject thiz, jint index, jobject info)
{
	cx_ref *r = this_ref(env, thiz);
	if (r == NULL || index != 0 || info == NULL)
		return JNI_FALSE;
	fill_text_code(env, r->page->owner->d, r->line, info);
	return JNI_TRUE;
}

JNIEXPORT void CX(CEBXGraphicRefWrapper_GetBoundary)(JNIEnv *env, jobject thiz, jobject rect)
{
	cx_ref *r = this_ref(env, thiz);
	float box[4];
	if (r == NULL || rect == NULL)
		return;
	doc_line_box(r->page->owner->d, r->line, box);
	doc_rect_set(env, rect, box);
}

/* Text lines carry no actions and no graphic units. */
JNIEXPORT jint CX(CEBXGraphicRefWrapper_GetActionOpCount)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return 0;
}

JNIEXPORT jlong CX(CEBXGraphicRefWrapper_GetXEKActionOp)(JNIEnv *env, jobject thiz, jint index)
{
	(void)env; (void)thiz; (void)index;
	return 0;
}

JNIEXPORT jlong CX(CEBXGraphicRefWrapper_nativeGetGraphicUnit)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return 0;
}

JNIEXPORT jlong CX(CEBXGraphicRefEnumeratorWrapper_nativeCurrent)(JNIEnv *env, jobject thiz)
{
	cx_enum *e = PTR(jf_get_long(env, thiz, "xekGraphicRefEnumerator"));
	return e && e->cursor >= 0 && e->cursor < e->page->nrefs ? HND(&e->page->refs[e->cursor]) : 0;
}

JNIEXPORT jboolean CX(CEBXGraphicRefEnumeratorWrapper_nativeMoveNext)(JNIEnv *env, jobject thiz)
{
	cx_enum *e = PTR(jf_get_long(env, thiz, "xekGraphicRefEnumerator"));
	if (e == NULL || e->cursor + 1 >= e->page->nrefs)
		return JNI_FALSE;
	e->cursor++;
	return JNI_TRUE;
}

JNIEXPORT jlong CX(CEBXGraphicUnitWrapper_nativeQueryInterface)(JNIEnv *env, jobject thiz, jint iid)
{
	(void)env; (void)thiz; (void)iid;
	return 0;
}

JNIEXPORT jint CX(CEBXGraphicUnitWrapper_nativeGetXEK_1IID_1BaseUnit)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return 1;
}

JNIEXPORT jint CX(CEBXGraphicUnitWrapper_nativeGetXEK_1IID_1Video)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return 2;
}

JNIEXPORT jboolean CX(CEBXVideoWrapper_nativeGetPosterImageData)(JNIEnv *env, jobject thiz, jobject info)
{
	(void)env; (void)thiz; (void)info;
	return JNI_FALSE;
}

JNIEXPORT jint CX(CEBXActionOpWrapper_GetType)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return 0;
}

JNIEXPORT jstring CX(CEBXActionOpWrapper_GetBase)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return NULL;
}

JNIEXPORT jstring CX(CEBXActionOpWrapper_GetURI)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return NULL;
}

JNIEXPORT jboolean CX(CEBXActionOpWrapper_GetGotoDest)(JNIEnv *env, jobject thiz, jobject dest)
{
	(void)env; (void)thiz; (void)dest;
	return JNI_FALSE;
}

/* ---- CEBXStructureDocWrapper: the flow view of the same text ---- */

static cx_flow *this_flow(JNIEnv *env, jobject thiz)
{
	return PTR(jf_get_long(env, thiz, "mhandle"));
}

static void get_pos(JNIEnv *env, jobject pos, int *line, int *ch)
{
	*line = jf_get_int(env, pos, "paraIndex");
	*ch = jf_get_int(env, pos, "elemIndex");
}

static void set_pos(JNIEnv *env, jobject pos, int line, int ch)
{
	jf_set_int(env, pos, "paraIndex", line);
	jf_set_int(env, pos, "elemIndex", ch);
}

/* Moves to the next row start of a layout with cols chars per row; 0 past the last row. */
static int next_row(const doc *d, int cols, int *line, int *c0)
{
	if (*c0 + cols < line_len(d, *line)) {
		*c0 += cols;
		return 1;
	}
	if (*line + 1 >= d->nlines)
		return 0;
	(*line)++;
	*c0 = 0;
	return 1;
}

static int prev_row(const doc *d, int cols, int *line, int *c0)
{
	if (*c0 > 0) {
		*c0 -= cols;
		return 1;
	}
	if (*line == 0)
		return 0;
	(*line)--;
	*c0 = line_len(d, *line) > 0 ? (line_len(d, *line) - 1) / cols * cols : 0;
	return 1;
}

/*
 * Lays the text out in rows inside the display box (k pixels per unit). The row of (line, ch)
 * goes to the top of the box when up is 0; otherwise the rows before it fill the box upwards.
 * A layout that runs out of text at the document start (up) or end (down) is redone from the
 * other side, so the box is full whenever the text allows.
 */
static void flow_layout(cx_flow *f, float box[4], double k, int line, int ch, int up)
{
	const doc *d = f->owner->d;
	int cols, fit, n = 0, i, l, c;
	int *ls, *cs;

	f->rowh = (float)(DOC_LINE_H * k);
	f->charw = (float)(DOC_CHAR_W * k);
	f->left = box[0];
	cols = (int)((box[2] - box[0]) / f->charw);
	if (cols < 1)
		cols = 1;
	f->cols = cols;
	fit = (int)((box[3] - box[1]) / f->rowh);
	if (fit < 1)
		fit = 1;
	ls = malloc(sizeof(int) * (size_t)fit);
	cs = malloc(sizeof(int) * (size_t)fit);
	if (line < 0 || ch < 0) {
		line = 0;
		ch = 0;
	}
	if (line >= d->nlines) {
		line = d->nlines - 1;
		ch = line_len(d, line);
		up = 1;
	}
	if (ch > line_len(d, line))
		ch = line_len(d, line);
	l = line;
	c = ch / cols * cols;
	if (!up && (c < line_len(d, l) || c == 0)) {
		do {
			ls[n] = l;
			cs[n] = c;
			n++;
		} while (n < fit && next_row(d, cols, &l, &c));
	}
	if (n == 0) {
		/* the rows before the base end with the row that holds the char before it */
		l = line;
		c = (ch + cols - 1) / cols * cols;
		while (n < fit && prev_row(d, cols, &l, &c)) {
			ls[fit - 1 - n] = l;
			cs[fit - 1 - n] = c;
			n++;
		}
		if (n < fit) {
			n = 0;
			l = 0;
			c = 0;
			do {
				ls[n] = l;
				cs[n] = c;
				n++;
			} while (n < fit && next_row(d, cols, &l, &c));
		}
	}
	free(f->rows);
	f->rows = malloc(sizeof(cx_row) * (size_t)n);
	f->nrows = n;
	for (i = 0; i < n; i++) {
		f->rows[i].line = ls[i];
		f->rows[i].c0 = cs[i];
		f->rows[i].c1 = cs[i] + cols < line_len(d, ls[i]) ? cs[i] + cols : line_len(d, ls[i]);
		f->rows[i].top = box[1] + i * f->rowh;
	}
	free(ls);
	free(cs);
}

/* The bar of row i in pixels. */
static void row_bar(const cx_flow *f, int i, int r[4])
{
	float pad = f->rowh / 6;
	r[0] = (int)f->left;
	r[1] = (int)(f->rows[i].top + pad);
	r[2] = (int)(f->left + (f->rows[i].c1 - f->rows[i].c0) * f->charw);
	r[3] = (int)(f->rows[i].top + f->rowh - pad);
}

static jboolean flow_render(JNIEnv *env, cx_flow *f, jobject bmp, jobject opt, jobject res)
{
	jobject dispbox, posbase, ps, pe;
	float box[4];
	int line, ch, i, el, ec;
	double k;
	jint dpi;

	if (f == NULL || opt == NULL || res == NULL)
		return JNI_FALSE;
	dispbox = jf_get_obj(env, opt, "dispbox", "Lcom/galvovex/commondef/CommonRect;");
	posbase = jf_get_obj(env, opt, "posbase", "Lcom/galvovex/cebxkit/CxFlowPosition;");
	if (dispbox == NULL || posbase == NULL)
		return JNI_FALSE;
	box[0] = jf_get_float(env, dispbox, "left");
	box[1] = jf_get_float(env, dispbox, "top");
	box[2] = jf_get_float(env, dispbox, "right");
	box[3] = jf_get_float(env, dispbox, "bottom");
	dpi = jf_get_int(env, opt, "dpi");
	k = jf_get_float(env, opt, "scale") * (dpi > 0 ? dpi : 160) / 160.0;
	if (k <= 0 || box[2] <= box[0] || box[3] <= box[1])
		return JNI_FALSE;
	get_pos(env, posbase, &line, &ch);
	flow_layout(f, box, k, line, ch, jf_get_double(env, opt, "baseypos") > 0);

	if (!jf_get_bool(env, opt, "measureonly")) {
		if (!doc_erase_bitmap(env, bmp, DOC_WHITE))
			return JNI_FALSE;
		for (i = 0; i < f->nrows; i++) {
			int r[4];
			if (f->rows[i].c1 == f->rows[i].c0)
				continue;
			row_bar(f, i, r);
			if (!doc_fill_bitmap(env, bmp, r[0], r[1], r[2], r[3], DOC_BAR_COLOR))
				return JNI_FALSE;
		}
	}

	el = f->rows[f->nrows - 1].line;
	ec = f->rows[f->nrows - 1].c0;
	if (!next_row(f->owner->d, f->cols, &el, &ec)) {
		el = INT_MAX;
		ec = INT_MAX;
	}
	ps = jf_get_obj(env, res, "posstart", "Lcom/galvovex/cebxkit/CxFlowPosition;");
	pe = jf_get_obj(env, res, "posend", "Lcom/galvovex/cebxkit/CxFlowPosition;");
	if (ps == NULL) {
		ps = jf_new(env, "com/galvovex/cebxkit/CxFlowPosition");
		jf_set_obj(env, res, "posstart", "Lcom/galvovex/cebxkit/CxFlowPosition;", ps);
	}
	if (pe == NULL) {
		pe = jf_new(env, "com/galvovex/cebxkit/CxFlowPosition");
		jf_set_obj(env, res, "posend", "Lcom/galvovex/cebxkit/CxFlowPosition;", pe);
	}
	set_pos(env, ps, f->rows[0].line, f->rows[0].c0);
	set_pos(env, pe, el, ec);
	jf_set_bool(env, res, "docbegin", f->rows[0].line == 0 && f->rows[0].c0 == 0);
	jf_set_bool(env, res, "docend", el == INT_MAX);
	jf_set_int(env, res, "rowcount", f->nrows);
	return JNI_TRUE;
}

JNIEXPORT jboolean CX(CEBXStructureDocWrapper_RenderOnBitmap)(JNIEnv *env, jobject thiz, jobject bmp,
		jobject opt, jobject res)
{
	if (bmp == NULL)
		return JNI_FALSE;
	return flow_render(env, this_flow(env, thiz), bmp, opt, res);
}

/* The plain rows take no styles, fonts, colours or hyphenation. */
JNIEXPORT void CX(CEBXStructureDocWrapper_SetUseDocumentFont)(JNIEnv *env, jobject thiz, jint bits)
{
	(void)env; (void)thiz; (void)bits;
}

JNIEXPORT jboolean CX(CEBXStructureDocWrapper_SetTextColor)(JNIEnv *env, jobject thiz, jint r, jint g, jint b, jint a)
{
	(void)env; (void)thiz; (void)r; (void)g; (void)b; (void)a;
	return JNI_TRUE;
}

JNIEXPORT void CX(CEBXStructureDocWrapper_SetLineCap)(JNIEnv *env, jobject thiz, jdouble v)
{
	(void)env; (void)thiz; (void)v;
}

JNIEXPORT void CX(CEBXStructureDocWrapper_SetParaSpacing)(JNIEnv *env, jobject thiz, jdouble v)
{
	(void)env; (void)thiz; (void)v;
}

JNIEXPORT void CX(CEBXStructureDocWrapper_nativeSetHyphenLanguage)(JNIEnv *env, jobject thiz, jint lang)
{
	(void)env; (void)thiz; (void)lang;
}

JNIEXPORT jboolean CX(CEBXStructureDocWrapper_IsEmpty)(JNIEnv *env, jobject thiz)
{
	cx_flow *f = this_flow(env, thiz);
	int l;
	for (l = 0; f && l < f->owner->d->nlines; l++)
		if (line_len(f->owner->d, l) > 0)
			return JNI_FALSE;
	return JNI_TRUE;
}

/* A flow position made valid: the document end becomes the end of the last line. */
static int flow_pos(JNIEnv *env, cx_flow *f, jobject pos, int *line, int *ch)
{
	const doc *d;
	if (f == NULL || pos == NULL)
		return 0;
	d = f->owner->d;
	get_pos(env, pos, line, ch);
	if (*line < 0 || *ch < 0)
		return 0;
	if (*line >= d->nlines) {
		*line = d->nlines - 1;
		*ch = line_len(d, *line);
	}
	if (*ch > line_len(d, *line))
		*ch = line_len(d, *line);
	return 1;
}

JNIEXPORT jboolean CX(CEBXStructureDocWrapper_GetFixedPosition__Lcom_galvovex_cebxkit_CxFlowPosition_2Lcom_galvovex_cebxkit_CxFixedPosition_2)(
		JNIEnv *env, jobject thiz, jobject pos, jobject fixed)
{
	cx_flow *f = this_flow(env, thiz);
	int line, ch;
	float box[4];
	if (fixed == NULL || !flow_pos(env, f, pos, &line, &ch))
		return JNI_FALSE;
	doc_char_box(f->owner->d, line, ch, box);
	jf_set_long(env, fixed, "pagenum", f->owner->d->lines[line].page + 1);
	jf_set_double(env, fixed, "xpos", box[0]);
	jf_set_double(env, fixed, "ypos", box[1]);
	return JNI_TRUE;
}

JNIEXPORT jlong CX(CEBXStructureDocWrapper_GetFixedPosition__Lcom_galvovex_cebxkit_CxFlowPosition_2Lcom_galvovex_cebxkit_CxGRefElemPos_2)(
		JNIEnv *env, jobject thiz, jobject pos, jobject gref)
{
	cx_flow *f = this_flow(env, thiz);
	int line, ch;
	if (gref == NULL || !flow_pos(env, f, pos, &line, &ch) || line_len(f->owner->d, line) == 0)
		return 0;
	set_gref_pos(env, gref, line, ch < line_len(f->owner->d, line) ? ch : line_len(f->owner->d, line) - 1);
	return f->owner->d->lines[line].page + 1;
}

JNIEXPORT jboolean CX(CEBXStructureDocWrapper_GetFlowPosition__JLcom_galvovex_cebxkit_CxGRefElemPos_2Lcom_galvovex_cebxkit_CxFlowPosition_2)(
		JNIEnv *env, jobject thiz, jlong page, jobject gref, jobject pos)
{
	cx_flow *f = this_flow(env, thiz);
	jlong line;
	if (f == NULL || gref == NULL || pos == NULL)
		return JNI_FALSE;
	line = jf_get_long(env, gref, "grefID") - 1;
	if (line < 0 || line >= f->owner->d->nlines || f->owner->d->lines[line].page + 1 != page)
		return JNI_FALSE;
	set_pos(env, pos, (int)line, jf_get_int(env, gref, "charIndex"));
	return JNI_TRUE;
}

/* The line of the page at y (the nearest one), and the char at x. */
JNIEXPORT jboolean CX(CEBXStructureDocWrapper_GetFlowPosition__Lcom_galvovex_cebxkit_CxFixedPosition_2Lcom_galvovex_cebxkit_CxFlowPosition_2)(
		JNIEnv *env, jobject thiz, jobject fixed, jobject pos)
{
	cx_flow *f = this_flow(env, thiz);
	const doc *d;
	jlong page;
	int line, n;
	double y;

	if (f == NULL || fixed == NULL || pos == NULL)
		return JNI_FALSE;
	d = f->owner->d;
	page = jf_get_long(env, fixed, "pagenum");
	if (page < 1 || page > d->npages)
		return JNI_FALSE;
	n = d->pages[page - 1].nlines;
	if (n == 0)
		return JNI_FALSE;
	y = jf_get_double(env, fixed, "ypos");
	line = (int)((y - DOC_MARGIN) / DOC_LINE_H);
	if (line >= n)
		line = n - 1;
	if (line < 0)
		line = 0;
	line += d->pages[page - 1].first_line;
	set_pos(env, pos, line, line_len(d, line) ? char_at(d, line, jf_get_double(env, fixed, "xpos")) : 0);
	return JNI_TRUE;
}

JNIEXPORT jboolean CX(CEBXStructureDocWrapper_GetNextFlowPosition)(JNIEnv *env, jobject thiz, jobject pos)
{
	cx_flow *f = this_flow(env, thiz);
	const doc *d;
	int line, ch;
	if (f == NULL || pos == NULL)
		return JNI_FALSE;
	d = f->owner->d;
	get_pos(env, pos, &line, &ch);
	if (line < 0 || ch < 0 || line >= d->nlines)
		return JNI_FALSE;
	if (ch + 1 < line_len(d, line))
		set_pos(env, pos, line, ch + 1);
	else if (line + 1 < d->nlines)
		set_pos(env, pos, line + 1, 0);
	else
		set_pos(env, pos, INT_MAX, INT_MAX);
	return JNI_TRUE;
}

JNIEXPORT jboolean CX(CEBXStructureDocWrapper_GetPreviousFlowPosition)(JNIEnv *env, jobject thiz, jobject pos)
{
	cx_flow *f = this_flow(env, thiz);
	const doc *d;
	int line, ch;
	if (f == NULL || pos == NULL)
		return JNI_FALSE;
	d = f->owner->d;
	get_pos(env, pos, &line, &ch);
	if (line >= d->nlines) {
		line = d->nlines;
		ch = 0;
	}
	if (line < 0 || ch < 0 || (line == 0 && ch == 0))
		return JNI_FALSE;
	if (ch > 0)
		set_pos(env, pos, line, ch > line_len(d, line) ? line_len(d, line) - 1 : ch - 1);
	else
		set_pos(env, pos, line - 1, line_len(d, line - 1) > 0 ? line_len(d, line - 1) - 1 : 0);
	return JNI_TRUE;
}

static void row_rect(const cx_flow *f, int i, float box[4])
{
	box[0] = f->left;
	box[1] = f->rows[i].top;
	box[2] = f->left + (f->rows[i].c1 - f->rows[i].c0) * f->charw;
	box[3] = f->rows[i].top + f->rowh;
}

JNIEXPORT jboolean CX(CEBXStructureDocWrapper_GetRowBounds)(JNIEnv *env, jobject thiz, jint row, jobject rect, jobject pos)
{
	cx_flow *f = this_flow(env, thiz);
	float box[4];
	if (f == NULL || row < 0 || row >= f->nrows)
		return JNI_FALSE;
	row_rect(f, row, box);
	if (rect)
		doc_rect_set(env, rect, box);
	if (pos)
		set_pos(env, pos, f->rows[row].line, f->rows[row].c0);
	return JNI_TRUE;
}

/* The element of the last rendered rows at (x, y), clamped to them. */
static void flow_hit(const cx_flow *f, double x, double y, int *line, int *ch)
{
	int i = (int)((y - (f->nrows ? f->rows[0].top : 0)) / f->rowh), c;
	if (i < 0)
		i = 0;
	if (i >= f->nrows)
		i = f->nrows - 1;
	c = (int)((x - f->left) / f->charw);
	if (c > f->rows[i].c1 - f->rows[i].c0 - 1)
		c = f->rows[i].c1 - f->rows[i].c0 - 1;
	if (c < 0)
		c = 0;
	*line = f->rows[i].line;
	*ch = f->rows[i].c0 + c;
}

JNIEXPORT jboolean CX(CEBXStructureDocWrapper_GetSelectionPosition)(JNIEnv *env, jobject thiz, jdouble x1, jdouble y1,
		jdouble x2, jdouble y2, jobject spos, jobject epos)
{
	cx_flow *f = this_flow(env, thiz);
	int l0, c0, l1, c1;
	if (f == NULL || f->nrows == 0 || spos == NULL || epos == NULL)
		return JNI_FALSE;
	flow_hit(f, x1, y1, &l0, &c0);
	flow_hit(f, x2, y2, &l1, &c1);
	if (l1 < l0 || (l1 == l0 && c1 < c0)) {
		int t = l0; l0 = l1; l1 = t;
		t = c0; c0 = c1; c1 = t;
	}
	set_pos(env, spos, l0, c0);
	set_pos(env, epos, l1, c1);
	return JNI_TRUE;
}

JNIEXPORT jstring CX(CEBXStructureDocWrapper_GetTextContent)(JNIEnv *env, jobject thiz, jobject spos, jobject epos)
{
	cx_flow *f = this_flow(env, thiz);
	int l0, c0, l1, c1;
	if (!flow_pos(env, f, spos, &l0, &c0) || !flow_pos(env, f, epos, &l1, &c1))
		return NULL;
	if (l1 < l0 || (l1 == l0 && c1 < c0))
		return jf_jstr(env, NULL, 0);
	return span_text(env, f->owner->d, l0, c0, l1, c1, '\n');
}

static void add_flow_hit(JNIEnv *env, jobject thiz, const doc *d, int line, int ch, int n)
{
	jobject res = jf_new(env, "com/galvovex/cebxkit/CxFlowSearchResult");
	jobject ps = jf_get_obj(env, res, "posstart", "Lcom/galvovex/cebxkit/CxFlowPosition;");
	jobject pe = jf_get_obj(env, res, "posend", "Lcom/galvovex/cebxkit/CxFlowPosition;");
	(void)d;
	set_pos(env, ps, line, ch);
	set_pos(env, pe, line, ch + n);
	jf_call1(env, thiz, "AddSearchResult", "(Lcom/galvovex/cebxkit/CxFlowSearchResult;)V", res);
	(*env)->DeleteLocalRef(env, ps);
	(*env)->DeleteLocalRef(env, pe);
	(*env)->DeleteLocalRef(env, res);
}

/* Searches the paragraph at pos from its element: 0 found, 1 no match, 2 past the end, 3 error. */
JNIEXPORT jint CX(CEBXStructureDocWrapper_XEKFindText)(JNIEnv *env, jobject thiz, jobject pos, jobject option)
{
	cx_flow *f = this_flow(env, thiz);
	int line, ch, hits;
	if (f == NULL || pos == NULL)
		return 3;
	get_pos(env, pos, &line, &ch);
	if (line < 0)
		return 3;
	if (line >= f->owner->d->nlines)
		return 2;
	hits = kit_find(env, f->owner->d, option_pattern(env, option), line, line + 1, ch, add_flow_hit, thiz);
	return hits < 0 ? 3 : hits > 0 ? 0 : 1;
}

/* Reports the parts of the last rendered rows that lie in [start, end). */
JNIEXPORT jboolean CX(CEBXStructureDocWrapper_XEKGetElemRects)(JNIEnv *env, jobject thiz, jobject start, jobject end, jint type)
{
	cx_flow *f = this_flow(env, thiz);
	int l0, c0, l1, c1, i;
	(void)type;
	if (f == NULL || start == NULL || end == NULL)
		return JNI_FALSE;
	get_pos(env, start, &l0, &c0);
	get_pos(env, end, &l1, &c1);
	for (i = 0; i < f->nrows; i++) {
		const cx_row *r = &f->rows[i];
		int a = r->line == l0 ? (c0 > r->c0 ? c0 : r->c0) : r->c0;
		int b = r->line == l1 ? (c1 < r->c1 ? c1 : r->c1) : r->c1;
		float box[4];
		if (r->line < l0 || r->line > l1 || b <= a)
			continue;
		row_rect(f, i, box);
		box[0] = f->left + (a - r->c0) * f->charw;
		box[2] = f->left + (b - r->c0) * f->charw;
		add_rect(env, thiz, "AddElemRect", "(Lcom/galvovex/commondef/CommonRect;)V", box);
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean CX(CEBXStructureDocWrapper_XEKGetRowElemInfo)(JNIEnv *env, jobject thiz, jint row, jobject rect, jobject pos)
{
	cx_flow *f = this_flow(env, thiz);
	const cx_row *r;
	int c;
	if (!CX(CEBXStructureDocWrapper_GetRowBounds)(env, thiz, row, rect, pos))
		return JNI_FALSE;
	r = &f->rows[row];
	for (c = r->c0; c < r->c1; c++) {
		jobject e = jf_new(env, "com/galvovex/cebxkit/CxFlowElemInfo");
		jobject base = jf_get_obj(env, e, "baselinepos", "Lcom/galvovex/cebxkit/CxPos;");
		jchar ch = f->owner->d->text[f->owner->d->lines[r->line].start + c];
		jclass ec = (*env)->GetObjectClass(env, e);
		jf_set_bool(env, e, "visible", ch != ' ' && ch != '\t');
		jf_set_double(env, base, "xpos", f->left + (c - r->c0) * f->charw);
		jf_set_double(env, base, "ypos", r->top + f->rowh * 5 / 6);
		jf_set_int(env, e, "type", 1);
		(*env)->SetCharField(env, e, (*env)->GetFieldID(env, ec, "text", "C"), ch);
		(*env)->DeleteLocalRef(env, ec);
		jf_call1(env, thiz, "AddFlowElemInfo", "(Lcom/galvovex/cebxkit/CxFlowElemInfo;)V", e);
		(*env)->DeleteLocalRef(env, base);
		(*env)->DeleteLocalRef(env, e);
	}
	return JNI_TRUE;
}
