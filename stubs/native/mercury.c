/*
 * Plain stand-in for the native document renderer library "xekdpkmercepub": the JNI side of
 * mercury.SimpleBlockProcessorWrapper. It is not the real layout engine. A processor lays text
 * out in a box (pixels at the given dpi) on a fixed grid: each char is one font size (points)
 * wide, each line one font size plus the line gap high, the first line indented and a finished
 * paragraph followed by the paragraph spacing. It tells whether the text fits; the layout
 * enumerator handle is the processor itself once some text was laid out.
 */
#include "doc.h"

#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define MP(name) JNICALL Java_com_galvovex_mercury_SimpleBlockProcessorWrapper_##name
#define MP_LAYOUT_SUCCEED 1
#define MP_LAYOUT_FAIL 3
#define MP_LAYOUT_INIT_FAIL 4
#define MP_LAYOUT_OUTOFROOM 5

typedef struct {
	float box[4];
	int dpix, dpiy;
	double fontsize, linegap, paraspacing, indent;
} mp_proc;

static mp_proc *mp(JNIEnv *env, jobject thiz)
{
	return (mp_proc *)(intptr_t)jf_get_long(env, thiz, "mMercSimpleBlockProcessor");
}

static int read_box(JNIEnv *env, jobject box, float b[4])
{
	if (box == NULL)
		return 0;
	b[0] = jf_get_float(env, box, "left");
	b[1] = jf_get_float(env, box, "top");
	b[2] = jf_get_float(env, box, "right");
	b[3] = jf_get_float(env, box, "bottom");
	return b[2] > b[0] && b[3] > b[1];
}

JNIEXPORT jboolean MP(Create)(JNIEnv *env, jobject thiz, jobject box, jint dpix, jint dpiy)
{
	mp_proc *p;
	float b[4];
	if (!read_box(env, box, b) || dpix <= 0 || dpiy <= 0)
		return JNI_FALSE;
	free(mp(env, thiz));
	p = calloc(1, sizeof(mp_proc));
	p->box[0] = b[0]; p->box[1] = b[1]; p->box[2] = b[2]; p->box[3] = b[3];
	p->dpix = dpix;
	p->dpiy = dpiy;
	p->fontsize = 12;
	jf_set_long(env, thiz, "mMercSimpleBlockProcessor", (jlong)(intptr_t)p);
	jf_set_long(env, thiz, "mMercSimpleBlockLayoutEnumerator", 0);
	return JNI_TRUE;
}

JNIEXPORT void MP(SetBoundingBox)(JNIEnv *env, jobject thiz, jobject box)
{
	mp_proc *p = mp(env, thiz);
	float b[4];
	if (p && read_box(env, box, b)) {
		p->box[0] = b[0]; p->box[1] = b[1]; p->box[2] = b[2]; p->box[3] = b[3];
	}
}

JNIEXPORT jboolean MP(LoadFont)(JNIEnv *env, jobject thiz, jint charset, jstring face, jdouble size)
{
	mp_proc *p = mp(env, thiz);
	(void)charset;
	if (p == NULL || face == NULL || size <= 0)
		return JNI_FALSE;
	p->fontsize = size;
	return JNI_TRUE;
}

JNIEXPORT jboolean MP(LoadFontFile)(JNIEnv *env, jobject thiz, jint charset, jstring file, jdouble size)
{
	char *path = jf_utf(env, file);
	FILE *f = path ? fopen(path, "rb") : NULL;
	free(path);
	if (f == NULL)
		return JNI_FALSE;
	fclose(f);
	return MP(LoadFont)(env, thiz, charset, file, size);
}

static jint layout(JNIEnv *env, jobject thiz, jstring text, jboolean para_end)
{
	mp_proc *p = mp(env, thiz);
	double charw, lineh, x, y;
	const jchar *s;
	jsize n, i;

	if (p == NULL || text == NULL)
		return MP_LAYOUT_INIT_FAIL;
	charw = p->fontsize * p->dpix / 72.0;
	lineh = (p->fontsize + p->linegap) * p->dpiy / 72.0;
	if (charw > p->box[2] - p->box[0] || lineh > p->box[3] - p->box[1])
		return MP_LAYOUT_FAIL;
	n = (*env)->GetStringLength(env, text);
	s = (*env)->GetStringChars(env, text, NULL);
	x = p->box[0] + p->indent * p->dpix / 72.0;
	y = p->box[1] + lineh;
	for (i = 0; i < n; i++) {
		if (s[i] == '\n' || x + charw > p->box[2]) {
			x = p->box[0];
			y += lineh;
			if (s[i] == '\n')
				continue;
		}
		x += charw;
	}
	(*env)->ReleaseStringChars(env, text, s);
	if (para_end)
		y += p->paraspacing * p->dpiy / 72.0;
	jf_set_long(env, thiz, "mMercSimpleBlockLayoutEnumerator", (jlong)(intptr_t)p);
	return y <= p->box[3] ? MP_LAYOUT_SUCCEED : MP_LAYOUT_OUTOFROOM;
}

JNIEXPORT jint MP(ProcessText)(JNIEnv *env, jobject thiz, jstring text, jboolean ignore)
{
	(void)ignore;
	return layout(env, thiz, text, JNI_TRUE);
}

JNIEXPORT jint MP(ProcessTextEx)(JNIEnv *env, jobject thiz, jstring text, jboolean ignore, jboolean para_end)
{
	(void)ignore;
	return layout(env, thiz, text, para_end);
}

JNIEXPORT void MP(SetLineGap)(JNIEnv *env, jobject thiz, jdouble gap)
{
	mp_proc *p = mp(env, thiz);
	if (p)
		p->linegap = gap;
}

JNIEXPORT void MP(SetParaSpacing)(JNIEnv *env, jobject thiz, jdouble v)
{
	mp_proc *p = mp(env, thiz);
	if (p)
		p->paraspacing = v;
}

JNIEXPORT void MP(SetFirstLineIndent)(JNIEnv *env, jobject thiz, jdouble v)
{
	mp_proc *p = mp(env, thiz);
	if (p)
		p->indent = v;
}

JNIEXPORT void MP(SetFontSize)(JNIEnv *env, jobject thiz, jdouble v)
{
	mp_proc *p = mp(env, thiz);
	if (p && v > 0)
		p->fontsize = v;
}

/* The grid has no blank-line, alignment, tab or hyphenation rules. */
JNIEXPORT void MP(SetBlankLineStrategy)(JNIEnv *env, jobject thiz, jint v)
{
	(void)env; (void)thiz; (void)v;
}

JNIEXPORT void MP(SetAlignType)(JNIEnv *env, jobject thiz, jint v)
{
	(void)env; (void)thiz; (void)v;
}

JNIEXPORT void MP(SetTabStop)(JNIEnv *env, jobject thiz, jdouble v)
{
	(void)env; (void)thiz; (void)v;
}

JNIEXPORT void MP(nativeSetHyphenLanguage)(JNIEnv *env, jobject thiz, jint v)
{
	(void)env; (void)thiz; (void)v;
}

JNIEXPORT jboolean MP(Destroy)(JNIEnv *env, jobject thiz)
{
	mp_proc *p = mp(env, thiz);
	if (p == NULL)
		return JNI_FALSE;
	free(p);
	jf_set_long(env, thiz, "mMercSimpleBlockProcessor", 0);
	jf_set_long(env, thiz, "mMercSimpleBlockLayoutEnumerator", 0);
	return JNI_TRUE;
}
