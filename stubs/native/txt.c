/*
 * Plain stand-in for the renderer library "xekdpkmercepub": the JNI side of the txtkit wrappers
 * (com.galvovex.txtkit). It is not the real renderer; a document follows the plain model of
 * doc.h (a UTF-8 text file, pages split by form feeds, '#' lines as catalog entries).
 *
 * Handles: TXTAPIWrapper.mTXTFile and TXTDocWrapper.doc are a kit_doc, TXTPageWrapper.page one
 * of its pages. A text position is a byte offset into the UTF-8 file, as the SDK's TXT search
 * and highlighter read the file (a byte inside a char stands for that char, and a search from
 * it starts at the next char); page units are pixels, one per page point. The long tasks report to an ITXTCallBackHandler: onStart, onProgress(current,
 * total chars) (false stops), onEnd.
 */
#include "kits.h"

#include <stdlib.h>

#define TX(name) JNICALL Java_com_galvovex_txtkit_##name

static kit_doc *tx_doc(JNIEnv *env, jobject thiz)
{
	return PTR(jf_get_long(env, thiz, "doc"));
}

static kit_item *tx_page(JNIEnv *env, jobject page)
{
	return PTR(jf_get_long(env, page, "page"));
}

static void tx_set_page(JNIEnv *env, jobject out, kit_doc *k, int p)
{
	jf_set_long(env, out, "page", HND(&k->pages[p]));
}

/* The UTF-8 length of a UTF-16 unit; a surrogate pair's four bytes are split two and two. */
static long tx_u8(jchar c)
{
	return c < 0x80 ? 1 : c < 0x800 || (c >= 0xD800 && c <= 0xDFFF) ? 2 : 3;
}

/* Byte offset of the char index c. */
static long tx_b(const doc *d, long c)
{
	long i, b = 0;
	for (i = 0; i < c && i < d->ntext; i++)
		b += tx_u8(d->text[i]);
	return b + (c > i ? c - i : 0);
}

/* Index of the char that holds byte offset b (the char count when b is past the end). */
static long tx_c(const doc *d, long b)
{
	long i = 0, n = 0;
	while (i < d->ntext && n + tx_u8(d->text[i]) <= b)
		n += tx_u8(d->text[i++]);
	return i;
}

static void tx_start(JNIEnv *env, jobject cb)
{
	if (cb)
		kit_call(env, cb, "onStart", "()V");
}

/* False when the handler asks to stop. */
static int tx_progress(JNIEnv *env, jobject cb, long cur, long total)
{
	return cb == NULL || kit_call(env, cb, "onProgress", "(JJ)Z", (jlong)cur, (jlong)(total > 0 ? total : 1));
}

static void tx_end(JNIEnv *env, jobject cb)
{
	if (cb)
		kit_call(env, cb, "onEnd", "()V");
}

/* ---- TXTAPIWrapper ---- */

JNIEXPORT jboolean TX(TXTAPIWrapper_Init)(JNIEnv *env, jobject thiz, jstring fonts, jstring user)
{
	(void)fonts; (void)user;
	return kit_set_initialized(env, thiz, 1);
}

JNIEXPORT jboolean TX(TXTAPIWrapper_Destroy)(JNIEnv *env, jobject thiz)
{
	return kit_set_initialized(env, thiz, 0);
}

JNIEXPORT jboolean TX(TXTAPIWrapper_Create)(JNIEnv *env, jobject thiz, jstring path)
{
	return kit_open_field(env, thiz, "mTXTFile", path);
}

JNIEXPORT jboolean TX(TXTAPIWrapper_DestroyDoc)(JNIEnv *env, jobject thiz, jobject doc)
{
	(void)thiz;
	if (doc == NULL)
		return JNI_FALSE;
	kit_close(tx_doc(env, doc));
	jf_set_long(env, doc, "doc", 0);
	return JNI_TRUE;
}

/* Fonts are not used by the plain pages; the callers read 0 as a failure. */
JNIEXPORT jint TX(TXTAPIWrapper_RegisterFontFaceName)(JNIEnv *env, jobject thiz, jstring face, jstring file)
{
	(void)env; (void)thiz; (void)face; (void)file;
	return 1;
}

/* ---- TXTDocWrapper ---- */

/* The text was read by Create; 0 when it is there. */
JNIEXPORT jint TX(TXTDocWrapper_nativeOpen)(JNIEnv *env, jobject thiz, jstring dir, jint format, jobject conv, jlong flags)
{
	(void)dir; (void)format; (void)conv; (void)flags;
	return tx_doc(env, thiz) ? 0 : -1;
}

JNIEXPORT jint TX(TXTDocWrapper_nativeGetPageCount)(JNIEnv *env, jobject thiz)
{
	kit_doc *k = tx_doc(env, thiz);
	return k ? k->d->npages : 0;
}

JNIEXPORT jint TX(TXTDocWrapper_nativeGetDocInfo)(JNIEnv *env, jobject thiz, jobject info)
{
	kit_doc *k = tx_doc(env, thiz);
	jobject list;
	int i;

	if (k == NULL || info == NULL)
		return -1;
	jf_set_long(env, info, "docSize", tx_b(k->d, k->d->ntext));
	list = jf_get_obj(env, info, "catalogs", "Ljava/util/ArrayList;");
	if (list == NULL)
		return 0;
	kit_call(env, list, "clear", "()V");
	for (i = 0; i < k->d->noutline; i++) {
		jobject c = jf_new(env, "com/galvovex/txtkit/TPKCatalog");
		jstring title = doc_outline_title(env, k->d, i);
		jf_set_obj(env, c, "title", "Ljava/lang/String;", title);
		jf_set_long(env, c, "pos", tx_b(k->d, k->d->lines[k->d->outline[i]].start));
		jf_call1(env, list, "add", "(Ljava/lang/Object;)Z", c);
		(*env)->DeleteLocalRef(env, title);
		(*env)->DeleteLocalRef(env, c);
	}
	return 0;
}

JNIEXPORT jint TX(TXTDocWrapper_nativeGetPage)(JNIEnv *env, jobject thiz, jobject out, jint index)
{
	kit_doc *k = tx_doc(env, thiz);
	if (k == NULL || out == NULL || index < 0 || index >= k->d->npages)
		return -1;
	tx_set_page(env, out, k, index);
	return 0;
}

/* The 0-based page that holds pos. */
JNIEXPORT jint TX(TXTDocWrapper_nativeGetPageNumByPos)(JNIEnv *env, jobject thiz, jlong pos, jobject index)
{
	kit_doc *k = tx_doc(env, thiz);
	if (k == NULL || index == NULL || pos < 0)
		return -1;
	jf_set_long(env, index, "longValue", kit_page_at(k, tx_c(k->d, (long)pos)));
	return 0;
}

/* The start of a 1-based page, as the page numbers from getPageNumByPos. */
JNIEXPORT jint TX(TXTDocWrapper_nativeGetPosByPageNum)(JNIEnv *env, jobject thiz, jlong num, jobject pos)
{
	kit_doc *k = tx_doc(env, thiz);
	if (k == NULL || pos == NULL || num < 1 || num > k->d->npages)
		return -1;
	jf_set_long(env, pos, "longValue", tx_b(k->d, k->start[num - 1]));
	return 0;
}

/* Called as (page to fill, current page), the order the page views use. */
static jint tx_step(JNIEnv *env, jobject thiz, jobject out, jobject cur, int step)
{
	kit_doc *k = tx_doc(env, thiz);
	kit_item *c = cur ? tx_page(env, cur) : NULL;
	if (k == NULL || c == NULL || out == NULL || c->index + step < 0 || c->index + step >= k->d->npages)
		return -1;
	tx_set_page(env, out, k, c->index + step);
	return 0;
}

JNIEXPORT jint TX(TXTDocWrapper_nativeGetNextPage)(JNIEnv *env, jobject thiz, jobject out, jobject cur)
{
	return tx_step(env, thiz, out, cur, 1);
}

JNIEXPORT jint TX(TXTDocWrapper_nativeGetPrevPage)(JNIEnv *env, jobject thiz, jobject out, jobject cur)
{
	return tx_step(env, thiz, out, cur, -1);
}

/* Pages are fixed when the text is read; this reports them page by page. A stop asked for by
 * the handler ends the pagination as done (onEnd, 0), as the stopping caller waits for. */
JNIEXPORT jint TX(TXTDocWrapper_nativePagination)(JNIEnv *env, jobject thiz, jobject cb)
{
	kit_doc *k = tx_doc(env, thiz);
	int p;
	if (k == NULL)
		return -1;
	tx_start(env, cb);
	for (p = 0; p < k->d->npages; p++)
		if (!tx_progress(env, cb, tx_b(k->d, k->start[p + 1]), tx_b(k->d, k->d->ntext)))
			break;
	tx_end(env, cb);
	return 0;
}

JNIEXPORT jint TX(TXTDocWrapper_nativeGetPageByPos)(JNIEnv *env, jobject thiz, jobject out, jint pos)
{
	kit_doc *k = tx_doc(env, thiz);
	if (k == NULL || out == NULL || pos < 0)
		return -1;
	tx_set_page(env, out, k, kit_page_at(k, tx_c(k->d, pos)));
	return 0;
}

JNIEXPORT jint TX(TXTDocWrapper_nativeRenderPage)(JNIEnv *env, jobject thiz, jobject info, jobject bmp, jobject page)
{
	kit_doc *k = tx_doc(env, thiz);
	kit_item *p = page ? tx_page(env, page) : NULL;
	(void)info;
	if (k == NULL || p == NULL || p->owner != k)
		return -1;
	return doc_paint_bitmap(env, bmp, k->d, p->index, 0, 0, 1, 1) ? 0 : -1;
}

static void tx_hit(JNIEnv *env, jobject list, const doc *d, int line, int ch, int n)
{
	jobject r = jf_new(env, "com/galvovex/txtkit/TPKSearchResult");
	(void)n;
	jf_set_long(env, r, "textPos", tx_b(d, d->lines[line].start + ch));
	jf_call1(env, list, "add", "(Ljava/lang/Object;)Z", r);
	(*env)->DeleteLocalRef(env, r);
}

/* Adds the first hit at or after from to the result list and counts it; 0 when searched. */
JNIEXPORT jint TX(TXTDocWrapper_nativeSearchText)(JNIEnv *env, jobject thiz, jobject option, jobject mgr,
		jobject count, jlong from, jobject cb)
{
	kit_doc *k = tx_doc(env, thiz);
	jstring pat = option ? jf_get_obj(env, option, "pattern", "Ljava/lang/String;") : NULL;
	const doc *d;
	const jchar *s;
	int n, line = 0, ch = 0, hits;

	if (k == NULL || mgr == NULL || pat == NULL || (n = (*env)->GetStringLength(env, pat)) == 0)
		return -1;
	d = k->d;
	/* A search from a byte inside a char starts at the next char. */
	from = tx_c(d, (long)from) + (tx_b(d, tx_c(d, (long)from)) < from);
	while (line < d->nlines && d->lines[line].start + d->lines[line].len <= from)
		line++;
	if (line < d->nlines && from > d->lines[line].start)
		ch = (int)(from - d->lines[line].start);
	tx_start(env, cb);
	s = (*env)->GetStringChars(env, pat, NULL);
	hits = doc_find(d, s, n, &line, &ch);
	(*env)->ReleaseStringChars(env, pat, s);
	if (hits)
		tx_hit(env, jf_get_obj(env, mgr, "resultList", "Ljava/util/ArrayList;"), d, line, ch, n);
	tx_progress(env, cb, tx_b(d, hits ? d->lines[line].start + ch : d->ntext), tx_b(d, d->ntext));
	tx_end(env, cb);
	jf_set_int(env, count, "intValue", hits);
	return 0;
}

/* The text at start..end - 1, without the form feeds that split the pages. */
JNIEXPORT jint TX(TXTDocWrapper_nativeGetText)(JNIEnv *env, jobject thiz, jlong start, jlong end, jobject text)
{
	kit_doc *k = tx_doc(env, thiz);
	jchar *buf;
	int n = 0;
	long i;
	if (k == NULL || text == NULL)
		return -1;
	start = tx_c(k->d, (long)start);
	end = tx_c(k->d, (long)end);
	if (start < 0)
		start = 0;
	if (end > k->d->ntext)
		end = k->d->ntext;
	if (end < start)
		end = start;
	buf = malloc(sizeof(jchar) * (size_t)(end - start + 1));
	if (buf == NULL)
		return -1;
	for (i = start; i < end; i++)
		if (k->d->text[i] != '\f')
			buf[n++] = k->d->text[i];
	jf_set_obj(env, text, "result", "Ljava/lang/String;", jf_jstr(env, buf, n));
	free(buf);
	return 0;
}

/* The catalog is the '#' lines, found when the text is read; nativeGetDocInfo hands it over. */
JNIEXPORT jint TX(TXTDocWrapper_nativeExtractCatalog)(JNIEnv *env, jobject thiz, jboolean add, jobject cb)
{
	kit_doc *k = tx_doc(env, thiz);
	(void)add;
	if (k == NULL)
		return -1;
	tx_start(env, cb);
	tx_progress(env, cb, k->d->ntext, k->d->ntext);
	tx_end(env, cb);
	return 0;
}

/* The page grid is fixed, so scale, font and layout change nothing; 0 is success. */
JNIEXPORT jint TX(TXTDocWrapper_nativeSetScaler)(JNIEnv *env, jobject thiz, jdouble scale)
{
	(void)env; (void)thiz; (void)scale;
	return 0;
}

JNIEXPORT jint TX(TXTDocWrapper_nativeSetFont)(JNIEnv *env, jobject thiz, jobject font, jint mask)
{
	(void)env; (void)thiz; (void)font; (void)mask;
	return 0;
}

JNIEXPORT jint TX(TXTDocWrapper_nativeSetLayoutParam)(JNIEnv *env, jobject thiz, jobject param)
{
	(void)env; (void)thiz; (void)param;
	return 0;
}

/* ---- TXTPageWrapper ---- */

JNIEXPORT jlong TX(TXTPageWrapper_nativeGetStartPos)(JNIEnv *env, jobject thiz)
{
	kit_item *p = tx_page(env, thiz);
	return p ? tx_b(p->owner->d, p->owner->start[p->index]) : 0;
}

JNIEXPORT jint TX(TXTPageWrapper_nativeGetDataSize)(JNIEnv *env, jobject thiz)
{
	kit_item *p = tx_page(env, thiz);
	return p ? tx_b(p->owner->d, p->owner->start[p->index + 1]) - tx_b(p->owner->d, p->owner->start[p->index]) : 0;
}

JNIEXPORT jint TX(TXTPageWrapper_nativeGetTextRects)(JNIEnv *env, jobject thiz, jlong start, jlong end, jobject rect)
{
	kit_item *p = tx_page(env, thiz);
	if (p == NULL || rect == NULL)
		return -1;
	kit_line_boxes(env, p->owner, p->index, tx_c(p->owner->d, (long)start), tx_c(p->owner->d, (long)end),
			jf_get_obj(env, rect, "rects", "Ljava/util/ArrayList;"), 1);
	return 0;
}

/* The line of this page that holds pos, or -1. */
static int tx_line_at(const kit_item *p, long pos)
{
	const doc *d = p->owner->d;
	int l;
	for (l = d->pages[p->index].first_line; l < d->pages[p->index].first_line + d->pages[p->index].nlines; l++)
		if (pos >= d->lines[l].start && pos < d->lines[l].start + d->lines[l].len)
			return l;
	return -1;
}

static int tx_blank(jchar c)
{
	return c == ' ' || c == '\t' || c == 0x3000;
}

/* The word (run of non-blank chars) around pos, first and last char; pos alone on a blank. */
JNIEXPORT jint TX(TXTPageWrapper_nativeGetWordRange)(JNIEnv *env, jobject thiz, jlong pos, jobject ws, jobject we)
{
	kit_item *p = tx_page(env, thiz);
	const doc *d;
	long a = pos, b = pos;
	int l;

	if (p == NULL || (l = tx_line_at(p, tx_c(p->owner->d, (long)pos))) < 0)
		return -1;
	d = p->owner->d;
	a = b = tx_c(d, (long)pos);
	if (!tx_blank(d->text[pos])) {
		while (a > d->lines[l].start && !tx_blank(d->text[a - 1]))
			a--;
		while (b + 1 < d->lines[l].start + d->lines[l].len && !tx_blank(d->text[b + 1]))
			b++;
	}
	jf_set_long(env, ws, "longValue", tx_b(d, a));
	jf_set_long(env, we, "longValue", tx_b(d, b));
	return 0;
}

/* The text position of the char under (x, y), 0 when there is one. */
JNIEXPORT jint TX(TXTPageWrapper_nativeHitTest)(JNIEnv *env, jobject thiz, jint x, jint y, jobject index)
{
	kit_item *p = tx_page(env, thiz);
	const doc *d;
	int row, col, l;

	if (p == NULL || x < DOC_MARGIN || y < DOC_MARGIN)
		return -1;
	d = p->owner->d;
	row = (int)((y - DOC_MARGIN) / DOC_LINE_H);
	col = (int)((x - DOC_MARGIN) / DOC_CHAR_W);
	if (row >= d->pages[p->index].nlines)
		return -1;
	l = d->pages[p->index].first_line + row;
	if (col >= d->lines[l].len)
		return -1;
	jf_set_long(env, index, "longValue", tx_b(d, d->lines[l].start + col));
	return 0;
}
