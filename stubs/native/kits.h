/*
 * Plain stand-in for the renderer library "xekdpkmercepub": what the JNI files of pdfkit,
 * epubkit and txtkit (pdf.c, epub.c, txt.c) share on top of the document model of doc.h.
 * It is not the real renderer.
 *
 * A kit_doc is an opened document together with the handles the wrappers keep in their fields:
 * pages[p] is the handle of page p (PDF page, EPUB chapter and its one page, TXT page) and
 * entries[i] the handle of the i-th outline entry; both point back at the kit_doc. A text
 * position (TXT) is a char index into d->text; page p holds [start[p], start[p + 1]), its form
 * feed included.
 */
#ifndef XEK_STANDIN_KITS_H
#define XEK_STANDIN_KITS_H

#include "doc.h"

#include <stdint.h>

#define PTR(h) ((void *)(intptr_t)(h))
#define HND(p) ((jlong)(intptr_t)(p))

typedef struct kit_doc kit_doc;

typedef struct {
	kit_doc *owner;
	int index;
} kit_item;

struct kit_doc {
	doc *d;
	kit_item *pages;
	kit_item *entries;
	int *start;
};

kit_doc *kit_open(JNIEnv *env, jstring path);
void kit_close(kit_doc *k);
int kit_page_at(const kit_doc *k, long pos);
int kit_entry_page(const doc *d, int i);
void kit_doc_info(JNIEnv *env, const doc *d, jobject info);
jboolean kit_set_initialized(JNIEnv *env, jobject thiz, jlong v);
jboolean kit_open_field(JNIEnv *env, jobject thiz, const char *field, jstring path);
jboolean kit_paint_pixels(JNIEnv *env, jobject info, jintArray buf, const doc *d, int page, const double t[4]);
int kit_line_boxes(JNIEnv *env, const kit_doc *k, int page, long from, long to, jobject list, float scale);
int kit_find(JNIEnv *env, const doc *d, jstring pat, int from_line, int to_line, int first_ch,
		void (*hit)(JNIEnv *, jobject, const doc *, int, int, int), jobject target);
jobject kit_new_box(JNIEnv *env, const char *cls, const float box[4]);
jboolean kit_call(JNIEnv *env, jobject o, const char *name, const char *sig, ...);

#endif
