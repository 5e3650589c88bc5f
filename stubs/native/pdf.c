/*
 * Plain stand-in for the renderer library "xekdpkmercepub": the JNI side of the pdfkit wrappers
 * (com.galvovex.pdfkit). It is not the real renderer; a document follows the plain model of
 * doc.h (a UTF-8 text file, pages split by form feeds, '#' lines as outline entries).
 *
 * Handles: PDFAPIWrapper.mDPKDoc / PDFDocWrapper.mDPKDoc and the outline handle are a kit_doc,
 * a page handle (PDFPageWrapper.mDPKPage) is one of its pages. Units are points (user unit 1);
 * page boxes are in math coordinates, top above bottom. The outline root is item 0, the '#'
 * entries are items 1..n, all children of the root.
 */
#include "kits.h"

#include <stdlib.h>

#define PD(name) JNICALL Java_com_galvovex_pdfkit_##name
#define TQ_ROOT 0
#define TQ_FIRSTCHILD 1
#define TQ_NEXTSIBLING 2

static kit_doc *pd_doc(JNIEnv *env, jobject thiz)
{
	return PTR(jf_get_long(env, thiz, "mDPKDoc"));
}

/* ---- PDFAPIWrapper ---- */

JNIEXPORT jboolean PD(PDFAPIWrapper_Init)(JNIEnv *env, jobject thiz, jstring res, jstring user, jstring font)
{
	(void)res; (void)user; (void)font;
	return kit_set_initialized(env, thiz, 1);
}

JNIEXPORT jboolean PD(PDFAPIWrapper_Destroy)(JNIEnv *env, jobject thiz)
{
	return kit_set_initialized(env, thiz, 0);
}

JNIEXPORT jboolean PD(PDFAPIWrapper_Open)(JNIEnv *env, jobject thiz, jstring path)
{
	return kit_open_field(env, thiz, "mDPKDoc", path);
}

/* A plain file asks for no password, so any password opens it. */
JNIEXPORT jboolean PD(PDFAPIWrapper_nativeOpen)(JNIEnv *env, jobject thiz, jstring path, jbyteArray pwd)
{
	(void)pwd;
	return kit_open_field(env, thiz, "mDPKDoc", path);
}

JNIEXPORT void PD(PDFAPIWrapper_Close)(JNIEnv *env, jobject thiz)
{
	kit_close(pd_doc(env, thiz));
	jf_set_long(env, thiz, "mDPKDoc", 0);
}

/* Fonts are not used by the plain pages; the callers read false as "registered". */
JNIEXPORT jboolean PD(PDFAPIWrapper_RegisterFontFaceName)(JNIEnv *env, jobject thiz, jstring face, jstring file)
{
	(void)env; (void)thiz; (void)face; (void)file;
	return JNI_FALSE;
}

JNIEXPORT jboolean PD(PDFAPIWrapper_nativeIsEncryptPDF)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return JNI_FALSE;
}

/* ---- PDFDocWrapper ---- */

JNIEXPORT jint PD(PDFDocWrapper_GetPageCount)(JNIEnv *env, jobject thiz)
{
	kit_doc *k = pd_doc(env, thiz);
	return k ? k->d->npages : 0;
}

/* pagenum is 1-based, as PDFPageRender asks. */
JNIEXPORT jlong PD(PDFDocWrapper_GetPage)(JNIEnv *env, jobject thiz, jint pagenum)
{
	kit_doc *k = pd_doc(env, thiz);
	return k && pagenum >= 1 && pagenum <= k->d->npages ? HND(&k->pages[pagenum - 1]) : 0;
}

/* Pages belong to the document and are freed with it. */
JNIEXPORT void PD(PDFDocWrapper_ReleasePage)(JNIEnv *env, jobject thiz, jlong page, jboolean cache)
{
	(void)env; (void)thiz; (void)page; (void)cache;
}

JNIEXPORT jlong PD(PDFDocWrapper_GetOutline)(JNIEnv *env, jobject thiz)
{
	return HND(pd_doc(env, thiz));
}

JNIEXPORT void PD(PDFDocWrapper_GetDocInfo)(JNIEnv *env, jobject thiz, jobject info)
{
	kit_doc *k = pd_doc(env, thiz);
	kit_doc_info(env, k ? k->d : NULL, info);
}

JNIEXPORT jboolean PD(PDFDocWrapper_SetDefaultFontFaceName)(JNIEnv *env, jobject thiz, jstring face, jint unicode)
{
	(void)env; (void)thiz; (void)face; (void)unicode;
	return JNI_TRUE;
}

/*
 * rc is the area drawn, in math coordinates; the scale is pixels per point at 72 dpi. Unit
 * (x, y) from the page top lands on pixel ((x - left) * sx, (y - (H - top)) * sy).
 */
static void pd_transform(JNIEnv *env, jobject rc, jint dpi, jdouble xs, jdouble ys, double t[4])
{
	float top = 0, bottom = 0;
	t[2] = xs * dpi / 72.0;
	t[3] = ys * dpi / 72.0;
	t[0] = rc ? jf_get_float(env, rc, "left") * t[2] : 0;
	if (rc) {
		top = jf_get_float(env, rc, "top");
		bottom = jf_get_float(env, rc, "bottom");
	}
	t[1] = rc ? (DOC_PAGE_H - (top > bottom ? top : bottom)) * t[3] : 0;
}

/* Called as (info, buffer, page number, dpi, area, scale, scale, rotation, flags). */
JNIEXPORT jboolean PD(PDFDocWrapper_RenderPage)(JNIEnv *env, jobject thiz, jobject info, jintArray buf,
		jint page, jint dpi, jobject rc, jdouble xs, jdouble ys, jdouble rot, jlong flags)
{
	kit_doc *k = pd_doc(env, thiz);
	double t[4];
	(void)rot; (void)flags;
	if (k == NULL)
		return JNI_FALSE;
	pd_transform(env, rc, dpi, xs, ys, t);
	return kit_paint_pixels(env, info, buf, k->d, page - 1, t);
}

/* Called as (bitmap, page number, dpi, area, scale, scale, rotation, flags). */
JNIEXPORT jboolean PD(PDFDocWrapper_nativeRenderPageOnBitmap)(JNIEnv *env, jobject thiz, jobject bmp,
		jint page, jint dpi, jobject rc, jdouble xs, jdouble ys, jdouble rot, jlong flags)
{
	kit_doc *k = pd_doc(env, thiz);
	double t[4];
	(void)rot; (void)flags;
	if (k == NULL)
		return JNI_FALSE;
	pd_transform(env, rc, dpi, xs, ys, t);
	return doc_paint_bitmap(env, bmp, k->d, page - 1, t[0], t[1], t[2], t[3]) ? JNI_TRUE : JNI_FALSE;
}

/* ---- PDFPageWrapper ---- */

/* Every box of every page is the fixed portrait page. */
JNIEXPORT jboolean PD(PDFPageWrapper_GetPageBox)(JNIEnv *env, jobject thiz, jint type, jobject rc)
{
	float box[4] = {0, DOC_PAGE_H, DOC_PAGE_W, 0};
	(void)type;
	if (jf_get_long(env, thiz, "mDPKPage") == 0 || rc == NULL)
		return JNI_FALSE;
	doc_rect_set(env, rc, box);
	return JNI_TRUE;
}

JNIEXPORT jfloat PD(PDFPageWrapper_GetPageUserUnit)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return 1.0f;
}

/* ---- PDFOutlineWrapper ---- */

JNIEXPORT jboolean PD(PDFOutlineWrapper_GetNextItemInfo)(JNIEnv *env, jobject thiz, jint index, jobject info, jint query)
{
	kit_doc *k = PTR(jf_get_long(env, thiz, "mDPKOutline"));
	int n, item;

	if (k == NULL || info == NULL)
		return JNI_FALSE;
	n = k->d->noutline;
	if (query == TQ_ROOT)
		item = 0;
	else if (query == TQ_FIRSTCHILD)
		item = index == 0 && n > 0 ? 1 : -1;
	else if (query == TQ_NEXTSIBLING)
		item = index >= 1 && index < n ? index + 1 : -1;
	else
		item = -1;
	if (item < 0)
		return JNI_FALSE;
	jf_set_int(env, info, "index", item);
	jf_set_bool(env, info, "haschild", item == 0 && n > 0);
	jf_set_obj(env, info, "title", "Ljava/lang/String;", item ? doc_outline_title(env, k->d, item - 1) : NULL);
	return JNI_TRUE;
}

JNIEXPORT jint PD(PDFOutlineWrapper_GetOutlineDestNum)(JNIEnv *env, jobject thiz, jint index)
{
	kit_doc *k = PTR(jf_get_long(env, thiz, "mDPKOutline"));
	if (k == NULL || index < 1 || index > k->d->noutline)
		return 0;
	return kit_entry_page(k->d, index - 1) + 1;
}
