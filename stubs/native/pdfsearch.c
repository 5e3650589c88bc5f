/*
 * Plain stand-in for the renderer library "xekdpkmercepub": the page text search that
 * com.galvovex.apabikit.domain.doc.pdf.PDFPageTextSearcher calls, on the plain document model
 * of doc.h (the PDF document handle is the kit_doc that pdf.c keeps in PDFDocWrapper.mDPKDoc).
 * It is not the real renderer. Each hit is reported through AddSearchResult as one rect in
 * points, in math coordinates (y up) with top the lower value and bottom the higher, which
 * PDFPageRender.convertToScreenCoords turns into a screen rect with top above bottom.
 */
#include "kits.h"

#define PS(name) JNICALL Java_com_galvovex_apabikit_domain_doc_pdf_PDFPageTextSearcher_##name

static void ps_hit(JNIEnv *env, jobject thiz, const doc *d, int line, int ch, int n)
{
	jobject res = jf_new(env, "com/galvovex/commondef/CommonSearchResult");
	jobject rects = jf_get_obj(env, res, "rects", "Ljava/util/ArrayList;");
	jobject rc;
	float a[4], b[4], top;

	doc_char_box(d, line, ch, a);
	doc_char_box(d, line, ch + n - 1, b);
	a[2] = b[2];
	top = a[1];
	a[1] = DOC_PAGE_H - a[3];
	a[3] = DOC_PAGE_H - top;
	rc = kit_new_box(env, "com/galvovex/commondef/CommonRect", a);
	kit_call(env, rects, "add", "(Ljava/lang/Object;)Z", rc);
	kit_call(env, thiz, "AddSearchResult", "(Lcom/galvovex/commondef/CommonSearchResult;)V", res);
	(*env)->DeleteLocalRef(env, rc);
	(*env)->DeleteLocalRef(env, rects);
	(*env)->DeleteLocalRef(env, res);
}

/* pagenum is 1-based. 1 found, 2 no match, 4 error. */
JNIEXPORT jint PS(nativeFindTextInPage)(JNIEnv *env, jobject thiz, jobject pdfDoc, jint pagenum, jobject option)
{
	kit_doc *k = pdfDoc ? PTR(jf_get_long(env, pdfDoc, "mDPKDoc")) : NULL;
	const doc *d;
	int first, hits;

	if (k == NULL || option == NULL || pagenum < 1 || pagenum > k->d->npages)
		return 4;
	d = k->d;
	first = d->pages[pagenum - 1].first_line;
	hits = kit_find(env, d, jf_get_obj(env, option, "pattern", "Ljava/lang/String;"),
			first, first + d->pages[pagenum - 1].nlines, 0, ps_hit, thiz);
	return hits < 0 ? 4 : hits > 0 ? 1 : 2;
}
