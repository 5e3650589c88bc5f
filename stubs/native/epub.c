/*
 * Plain stand-in for the renderer library "xekdpkmercepub": the JNI side of the epubkit wrappers
 * (com.galvovex.epubkit). It is not the real renderer; a document follows the plain model of
 * doc.h (a UTF-8 text file, chapters split by form feeds, '#' lines as outline entries).
 *
 * Handles: EPUBAPIWrapper.mERKDoc, EPUBDocWrapper.doc and EPUBOutlineWrapper.outline are a
 * kit_doc; a chapter (EPUBChapterWrapper.chapter) and its only page (EPUBPageWrapper.page) are
 * one of its pages; an outline element (EPUBOutlineElemWrapper.elem) is one of its entries, all
 * children of the outline. Page units are 0.1 mm; a flow position in a chapter is (line of the
 * chapter, char index).
 */
#include "kits.h"

#include <stdlib.h>

#define EP(name) JNICALL Java_com_galvovex_epubkit_##name
#define ENCRYPT_NONE 1
#define UNITS_PER_POINT (254.0f / 72.0f)

static kit_doc *ep_doc(JNIEnv *env, jobject thiz, const char *field)
{
	return PTR(jf_get_long(env, thiz, field));
}

static kit_item *ep_item(JNIEnv *env, jobject thiz, const char *field)
{
	return PTR(jf_get_long(env, thiz, field));
}

/* ---- EPUBAPIWrapper ---- */

JNIEXPORT jboolean EP(EPUBAPIWrapper_Init)(JNIEnv *env, jobject thiz, jstring path, jstring fonts, jstring user)
{
	(void)path; (void)fonts; (void)user;
	return kit_set_initialized(env, thiz, 1);
}

JNIEXPORT jboolean EP(EPUBAPIWrapper_Destroy)(JNIEnv *env, jobject thiz)
{
	return kit_set_initialized(env, thiz, 0);
}

static jboolean ep_open(JNIEnv *env, jobject thiz, jstring path)
{
	if (!kit_open_field(env, thiz, "mERKDoc", path))
		return JNI_FALSE;
	jf_set_int(env, thiz, "encryptType", ENCRYPT_NONE);
	return JNI_TRUE;
}

JNIEXPORT jboolean EP(EPUBAPIWrapper_Open)(JNIEnv *env, jobject thiz, jstring path)
{
	return ep_open(env, thiz, path);
}

/* A plain file asks for no key, so any key opens it; 0 when opened. */
JNIEXPORT jint EP(EPUBAPIWrapper_nativeOpenDoc)(JNIEnv *env, jobject thiz, jstring path, jint type, jbyteArray key)
{
	(void)type; (void)key;
	return ep_open(env, thiz, path) ? 0 : -1;
}

JNIEXPORT void EP(EPUBAPIWrapper_Close)(JNIEnv *env, jobject thiz)
{
	kit_close(ep_doc(env, thiz, "mERKDoc"));
	jf_set_long(env, thiz, "mERKDoc", 0);
}

/* ---- EPUBDocWrapper ---- */

/* A plain document has no cover image. */
JNIEXPORT jint EP(EPUBDocWrapper_nativeGetCover)(JNIEnv *env, jobject thiz, jobject info)
{
	(void)thiz;
	jf_set_long(env, info, "filedatalength", 0);
	return -1;
}

/* Chapters are laid out when opened and kept with the document. */
JNIEXPORT void EP(EPUBDocWrapper_nativeClearAllChapters)(JNIEnv *env, jobject thiz, jboolean layoutOnly)
{
	(void)env; (void)thiz; (void)layoutOnly;
}

JNIEXPORT jint EP(EPUBDocWrapper_nativeSetDefaultLayoutParam)(JNIEnv *env, jobject thiz, jobject param)
{
	(void)env; (void)thiz; (void)param;
	return 0;
}

JNIEXPORT jint EP(EPUBDocWrapper_nativeUseCustomFrontColor)(JNIEnv *env, jobject thiz, jobject color)
{
	(void)env; (void)thiz; (void)color;
	return 0;
}

JNIEXPORT jint EP(EPUBDocWrapper_nativeUseCustomFonts)(JNIEnv *env, jobject thiz, jobject fonts)
{
	(void)env; (void)thiz; (void)fonts;
	return 0;
}

JNIEXPORT jint EP(EPUBDocWrapper_nativeUseCustompParagraphStyle)(JNIEnv *env, jobject thiz, jobject style)
{
	(void)env; (void)thiz; (void)style;
	return 0;
}

JNIEXPORT jint EP(EPUBDocWrapper_nativeGetChapetrCount)(JNIEnv *env, jobject thiz)
{
	kit_doc *k = ep_doc(env, thiz, "doc");
	return k ? k->d->npages : 0;
}

JNIEXPORT jlong EP(EPUBDocWrapper_nativeGetChapter)(JNIEnv *env, jobject thiz, jint no)
{
	kit_doc *k = ep_doc(env, thiz, "doc");
	return k && no >= 1 && no <= k->d->npages ? HND(&k->pages[no - 1]) : 0;
}

JNIEXPORT void EP(EPUBDocWrapper_nativeGetBookInfo)(JNIEnv *env, jobject thiz, jobject info)
{
	kit_doc *k = ep_doc(env, thiz, "doc");
	kit_doc_info(env, k ? k->d : NULL, info);
}

JNIEXPORT jlong EP(EPUBDocWrapper_nativeGetOutline)(JNIEnv *env, jobject thiz)
{
	return HND(ep_doc(env, thiz, "doc"));
}

/* ---- EPUBChapterWrapper ---- */

JNIEXPORT jint EP(EPUBChapterWrapper_nativeGetChapterInfo)(JNIEnv *env, jobject thiz, jobject info)
{
	kit_item *c = ep_item(env, thiz, "chapter");
	const kit_doc *k;
	if (c == NULL || info == NULL)
		return -1;
	k = c->owner;
	jf_set_float(env, info, "sizePercent", k->d->ntext > 0
			? (float)(k->start[c->index + 1] - k->start[c->index]) / k->d->ntext
			: 1.0f / k->d->npages);
	return 0;
}

JNIEXPORT void EP(EPUBChapterWrapper_nativeClear)(JNIEnv *env, jobject thiz, jboolean layout)
{
	(void)env; (void)thiz; (void)layout;
}

/* A chapter is one page: page 1 (-1 asks for the last page, the same one) starts at line 0, char 0,
 * at 0 percent. */
static jlong ep_page(JNIEnv *env, jobject thiz, int found, jobject result)
{
	kit_item *c = ep_item(env, thiz, "chapter");
	if (c == NULL || !found) {
		jf_set_int(env, result, "ret", 1);
		return 0;
	}
	jf_set_int(env, result, "pageNo", 1);
	jf_set_int(env, result, "paraIndex", 0);
	jf_set_int(env, result, "elemIndex", 0);
	jf_set_float(env, result, "percent", 0);
	jf_set_int(env, result, "ret", 0);
	return HND(c);
}

JNIEXPORT jlong EP(EPUBChapterWrapper_nativeGetPageByReflowPos)(JNIEnv *env, jobject thiz, jint para, jint elem, jobject result)
{
	return ep_page(env, thiz, para >= 0 && elem >= 0, result);
}

JNIEXPORT jlong EP(EPUBChapterWrapper_nativeGetPageByPageNo)(JNIEnv *env, jobject thiz, jint no, jobject result)
{
	return ep_page(env, thiz, no == 1 || no == -1, result);
}

JNIEXPORT jlong EP(EPUBChapterWrapper_nativeGetPageByTarget)(JNIEnv *env, jobject thiz, jstring target, jobject result)
{
	return ep_page(env, thiz, target != NULL, result);
}

JNIEXPORT jlong EP(EPUBChapterWrapper_nativeGetPageByPercent)(JNIEnv *env, jobject thiz, jfloat percent, jobject result)
{
	return ep_page(env, thiz, percent >= 0 && percent <= 1, result);
}

/* The number of pages of the chapter. */
JNIEXPORT jint EP(EPUBChapterWrapper_nativeParseAndPaginate)(JNIEnv *env, jobject thiz)
{
	return ep_item(env, thiz, "chapter") ? 1 : 0;
}

/* ---- EPUBPageWrapper ---- */

/* Pixels per point from the dpi; the page area rc is in page units. */
static void ep_transform(JNIEnv *env, jobject rc, jint dpi, jdouble zoom, double t[4])
{
	t[2] = t[3] = zoom * dpi / 72.0;
	t[0] = rc ? jf_get_float(env, rc, "left") / UNITS_PER_POINT * t[2] : 0;
	t[1] = rc ? jf_get_float(env, rc, "top") / UNITS_PER_POINT * t[3] : 0;
}

/* Called as (bitmap, page number, dpi, area, zoom, rotation, shift, flags). */
JNIEXPORT jboolean EP(EPUBPageWrapper_nativeRenderPageOnBitmap)(JNIEnv *env, jobject thiz, jobject bmp,
		jint no, jint dpi, jobject rc, jdouble zoom, jdouble rot, jdouble shift, jlong flags)
{
	kit_item *p = ep_item(env, thiz, "page");
	double t[4];
	(void)no; (void)rot; (void)shift; (void)flags;
	if (p == NULL)
		return JNI_FALSE;
	ep_transform(env, rc, dpi, zoom, t);
	return doc_paint_bitmap(env, bmp, p->owner->d, p->index, t[0], t[1], t[2], t[3]) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean EP(EPUBPageWrapper_nativeGetPageBox)(JNIEnv *env, jobject thiz, jint type, jobject rc)
{
	float box[4] = {0, 0, DOC_PAGE_W * UNITS_PER_POINT, DOC_PAGE_H * UNITS_PER_POINT};
	(void)type;
	if (ep_item(env, thiz, "page") == NULL || rc == NULL)
		return JNI_FALSE;
	doc_rect_set(env, rc, box);
	return JNI_TRUE;
}

static void ep_hit(JNIEnv *env, jobject thiz, const doc *d, int line, int ch, int n)
{
	jobject res = jf_new(env, "com/galvovex/commondef/CommonSearchResult");
	jobject rects = jf_get_obj(env, res, "rects", "Ljava/util/ArrayList;");
	jobject rc;
	float a[4], b[4];
	int i;

	doc_char_box(d, line, ch, a);
	doc_char_box(d, line, ch + n - 1, b);
	a[2] = b[2];
	for (i = 0; i < 4; i++)
		a[i] *= UNITS_PER_POINT;
	rc = doc_new_rect(env, a);
	jf_call1(env, rects, "add", "(Ljava/lang/Object;)Z", rc);
	jf_call1(env, thiz, "AddSearchResult", "(Lcom/galvovex/commondef/CommonSearchResult;)V", res);
	(*env)->DeleteLocalRef(env, rc);
	(*env)->DeleteLocalRef(env, rects);
	(*env)->DeleteLocalRef(env, res);
}

/* 1 found, 2 no match, 4 error. */
JNIEXPORT jint EP(EPUBPageWrapper_nativeFindTextInPage)(JNIEnv *env, jobject thiz, jobject option)
{
	kit_item *p = ep_item(env, thiz, "page");
	const doc *d;
	int first, hits;

	if (p == NULL || option == NULL)
		return 4;
	d = p->owner->d;
	first = d->pages[p->index].first_line;
	hits = kit_find(env, d, jf_get_obj(env, option, "pattern", "Ljava/lang/String;"),
			first, first + d->pages[p->index].nlines, 0, ep_hit, thiz);
	return hits < 0 ? 4 : hits > 0 ? 1 : 2;
}

/* ---- outline: every '#' entry is a child of the outline, with no children of its own ---- */

JNIEXPORT jlong EP(EPUBOutlineWrapper_nativeGetFirstChild)(JNIEnv *env, jobject thiz)
{
	kit_doc *k = ep_doc(env, thiz, "outline");
	return k && k->d->noutline > 0 ? HND(&k->entries[0]) : 0;
}

static jlong ep_next(JNIEnv *env, jobject cur)
{
	kit_item *e = ep_item(env, cur, "elem");
	return e && e->index + 1 < e->owner->d->noutline ? HND(&e->owner->entries[e->index + 1]) : 0;
}

JNIEXPORT jlong EP(EPUBOutlineWrapper_nativeGetNextChild)(JNIEnv *env, jobject thiz, jobject cur)
{
	(void)thiz;
	return ep_next(env, cur);
}

JNIEXPORT jstring EP(EPUBOutlineElemWrapper_nativeGetTitle)(JNIEnv *env, jobject thiz)
{
	kit_item *e = ep_item(env, thiz, "elem");
	return e ? doc_outline_title(env, e->owner->d, e->index) : NULL;
}

/* The chapter of the entry; the tag stays null, which opens the chapter at page 1. */
JNIEXPORT void EP(EPUBOutlineElemWrapper_nativeGetDest)(JNIEnv *env, jobject thiz, jobject dest)
{
	kit_item *e = ep_item(env, thiz, "elem");
	if (e)
		jf_set_int(env, dest, "chapterNo", kit_entry_page(e->owner->d, e->index) + 1);
}

JNIEXPORT jlong EP(EPUBOutlineElemWrapper_nativeGetFirstChild)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return 0;
}

/* Children of an element: it has none. */
JNIEXPORT jlong EP(EPUBOutlineElemWrapper_nativeGetNextChild)(JNIEnv *env, jobject thiz, jobject cur)
{
	(void)env; (void)thiz; (void)cur;
	return 0;
}
