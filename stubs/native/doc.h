/*
 * Plain stand-in for the renderer library "xekdpkmercepub": the shared document model that the
 * JNI files of every kit (cebx, pdf, epub, txt) use. It is not the real renderer.
 *
 * Model
 *   A document is a file read as UTF-8 text and kept as UTF-16 (jchar), so char indexes match
 *   Java strings. Pages are separated by form feeds ('\f'); a file without one is one page.
 *   Lines end at '\n' (a '\r' before it is dropped). Lines are numbered over the whole document
 *   (0-based); a flow position is (line, char index in that line). A line that starts with '#'
 *   is an outline entry pointing at its page; its title is the rest of the line, trimmed.
 *   Every page has the same portrait box, DOC_PAGE_W x DOC_PAGE_H units (points, 1/72 inch).
 *   Line i of a page lies on a fixed grid: top = DOC_MARGIN + i * DOC_LINE_H, and char j of it
 *   spans DOC_CHAR_W units from DOC_MARGIN + j * DOC_CHAR_W.
 *
 * API (all indexes 0-based)
 *   doc_open(path)            loads a file; NULL when it is missing or unreadable.
 *   doc_close(d)              frees it.
 *   d->npages, d->pages[p].first_line / .nlines      the lines of page p.
 *   d->nlines, d->lines[l].start / .len / .page      line l: text is d->text + start, len chars.
 *   d->noutline, d->outline[i]                       the line of the i-th '#' entry.
 *   doc_outline_title(env, d, i)                     its title as a Java string.
 *   doc_line_box(d, l, box) / doc_char_box(d, l, c, box)  grid boxes {left, top, right, bottom}.
 *   doc_find(d, pat, n, &line, &ch)  finds pat at or after (line, ch) within one line; 1 if found.
 *   doc_paint_bitmap(env, bmp, d, page, ox, oy, sx, sy)   paints page p on an android Bitmap
 *       through its Java methods (eraseColor, setPixels): white, then one dark bar per text line;
 *       unit (x, y) lands on pixel (x * sx - ox, y * sy - oy).
 *   doc_paint_pixels(px, w, h, stride, d, page, ox, oy, sx, sy)  the same into an ARGB int buffer.
 *   doc_fill_bitmap(env, bmp, l, t, r, b, argb)      fills a pixel rect of a Bitmap (clipped).
 *   doc_erase_bitmap(env, bmp, argb)                fills all of it (Bitmap.eraseColor).
 *   doc_bitmap_size(env, bmp, &w, &h)               its size.
 *   doc_read_all(path, &len)  reads a whole file (malloc'd, NUL-terminated); NULL on failure.
 *
 * JNI helpers (fields by name; a missing field is ignored and leaves no pending exception)
 *   jf_get_long/int/float/double/bool/obj, jf_set_long/int/float/double/bool/obj/str,
 *   jf_set_static_long(env, class, name, v)      a static field,
 *   jf_new(env, class name)   constructs an object with its no-argument constructor,
 *   jf_utf(env, jstring)      a malloc'd UTF-8 copy (NULL for null),
 *   jf_jstr(env, chars, n)    a Java string from UTF-16 chars.
 *   jf_call1(env, o, name, sig, arg)  calls a void or boolean method of o that takes one object,
 *   doc_rect_set(env, rect, box)  sets a CommonRect/CommonBox left, top, right, bottom,
 *   doc_new_rect(env, box)        a new com.galvovex.commondef.CommonRect with those sides.
 */
#ifndef XEK_STANDIN_DOC_H
#define XEK_STANDIN_DOC_H

#include <jni.h>

#define DOC_PAGE_W 595.0f
#define DOC_PAGE_H 842.0f
#define DOC_MARGIN 36.0f
#define DOC_LINE_H 24.0f
#define DOC_CHAR_W 12.0f
#define DOC_BAR_COLOR ((jint)0xFF333333)
#define DOC_WHITE ((jint)0xFFFFFFFF)

typedef struct {
	int start;
	int len;
	int page;
} doc_line;

typedef struct {
	int first_line;
	int nlines;
} doc_page;

typedef struct {
	char *path;
	jchar *text;
	int ntext;
	doc_line *lines;
	int nlines;
	doc_page *pages;
	int npages;
	int *outline;
	int noutline;
} doc;

doc *doc_open(const char *path);
void doc_close(doc *d);
jstring doc_outline_title(JNIEnv *env, const doc *d, int i);
void doc_line_box(const doc *d, int line, float box[4]);
void doc_char_box(const doc *d, int line, int ch, float box[4]);
int doc_find(const doc *d, const jchar *pat, int n, int *line, int *ch);
int doc_paint_bitmap(JNIEnv *env, jobject bmp, const doc *d, int page,
		double ox, double oy, double sx, double sy);
void doc_paint_pixels(jint *px, int w, int h, int stride, const doc *d, int page,
		double ox, double oy, double sx, double sy);
int doc_fill_bitmap(JNIEnv *env, jobject bmp, int l, int t, int r, int b, jint argb);
int doc_erase_bitmap(JNIEnv *env, jobject bmp, jint argb);
int doc_bitmap_size(JNIEnv *env, jobject bmp, int *w, int *h);
char *doc_read_all(const char *path, long *len);

jlong jf_get_long(JNIEnv *env, jobject o, const char *name);
jint jf_get_int(JNIEnv *env, jobject o, const char *name);
jfloat jf_get_float(JNIEnv *env, jobject o, const char *name);
jdouble jf_get_double(JNIEnv *env, jobject o, const char *name);
jboolean jf_get_bool(JNIEnv *env, jobject o, const char *name);
jobject jf_get_obj(JNIEnv *env, jobject o, const char *name, const char *sig);
void jf_set_long(JNIEnv *env, jobject o, const char *name, jlong v);
void jf_set_int(JNIEnv *env, jobject o, const char *name, jint v);
void jf_set_float(JNIEnv *env, jobject o, const char *name, jfloat v);
void jf_set_double(JNIEnv *env, jobject o, const char *name, jdouble v);
void jf_set_bool(JNIEnv *env, jobject o, const char *name, jboolean v);
void jf_set_obj(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v);
void jf_set_str(JNIEnv *env, jobject o, const char *name, const char *utf8);
void jf_set_static_long(JNIEnv *env, jclass c, const char *name, jlong v);
jobject jf_new(JNIEnv *env, const char *cls);
char *jf_utf(JNIEnv *env, jstring s);
jstring jf_jstr(JNIEnv *env, const jchar *s, int n);
void jf_call1(JNIEnv *env, jobject o, const char *name, const char *sig, jobject arg);
void doc_rect_set(JNIEnv *env, jobject rect, const float box[4]);
jobject doc_new_rect(JNIEnv *env, const float box[4]);

#endif
