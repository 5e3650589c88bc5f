/*
 * Plain stand-in for the native document renderer library "xekdpkmercepub": the JNI side of
 * drmkit.DRMProcessorWrapper. It is not the real DRM processor. It answers as a device that holds
 * no licence: the processor can be created, set up and told its files, but every licence
 * request, licence save, return, expiry query and protected open fails (0 is success for the
 * int calls, so failures are -1; the protected opens give no document).
 */
#include "doc.h"

#include <stdint.h>
#include <stdlib.h>

#define DRM(name) JNICALL Java_com_galvovex_drmkit_DRMProcessorWrapper_##name
#define FAIL (-1)
#define NO_LICENCE "没有许可证"

/* The processor keeps nothing: with no licence there is nothing its settings could unlock. */
typedef struct {
	int unused;
} drm_proc;

static drm_proc *proc(JNIEnv *env, jobject thiz)
{
	return (drm_proc *)(intptr_t)jf_get_long(env, thiz, "mDRMProcessor");
}

static jint no_licence(JNIEnv *env, jobject msg)
{
	if (msg)
		jf_set_str(env, msg, "result", NO_LICENCE);
	return FAIL;
}

static jint no_urls(JNIEnv *env, jobject list, jobject count)
{
	jclass c;
	if (list) {
		c = (*env)->GetObjectClass(env, list);
		(*env)->CallVoidMethod(env, list, (*env)->GetMethodID(env, c, "Newlist", "(I)V"), 0);
		(*env)->DeleteLocalRef(env, c);
	}
	if (count)
		jf_set_int(env, count, "result", 0);
	return FAIL;
}

JNIEXPORT jlong DRM(Create)(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	return (jlong)(intptr_t)calloc(1, sizeof(drm_proc));
}

JNIEXPORT void DRM(Destroy)(JNIEnv *env, jobject thiz)
{
	drm_proc *p = proc(env, thiz);
	if (p == NULL)
		return;
	free(p);
	jf_set_long(env, thiz, "mDRMProcessor", 0);
	jf_set_int(env, thiz, "mInitialized", 0);
}

JNIEXPORT jint DRM(Init)(JNIEnv *env, jobject thiz, jstring base)
{
	drm_proc *p = proc(env, thiz);
	if (p == NULL || base == NULL)
		return FAIL;
	jf_set_int(env, thiz, "mInitialized", 1);
	return 0;
}

JNIEXPORT jint DRM(SetDeviceId)(JNIEnv *env, jobject thiz, jstring id)
{
	drm_proc *p = proc(env, thiz);
	return p && id ? 0 : FAIL;
}

JNIEXPORT jint DRM(SetCFXStream)(JNIEnv *env, jobject thiz, jbyteArray buf, jint len)
{
	drm_proc *p = proc(env, thiz);
	return p && buf && len > 0 && len <= (*env)->GetArrayLength(env, buf) ? 0 : FAIL;
}

JNIEXPORT jint DRM(SetLicenseFileName)(JNIEnv *env, jobject thiz, jstring name)
{
	drm_proc *p = proc(env, thiz);
	return p && name ? 0 : FAIL;
}

JNIEXPORT jint DRM(AddExtentionData)(JNIEnv *env, jobject thiz, jstring key, jstring data)
{
	return proc(env, thiz) && key && data ? 0 : FAIL;
}

JNIEXPORT jint DRM(GetRequest)(JNIEnv *env, jobject thiz, jobject out)
{
	(void)env; (void)thiz; (void)out;
	return FAIL;
}

JNIEXPORT jint DRM(GetReturnRequest)(JNIEnv *env, jobject thiz, jobject out)
{
	(void)env; (void)thiz; (void)out;
	return FAIL;
}

JNIEXPORT jint DRM(GetLicenseUrl)(JNIEnv *env, jobject thiz, jobject list, jobject count)
{
	(void)thiz;
	return no_urls(env, list, count);
}

JNIEXPORT jint DRM(GetContentUrl)(JNIEnv *env, jobject thiz, jobject list, jobject count)
{
	(void)thiz;
	return no_urls(env, list, count);
}

JNIEXPORT jint DRM(GetReturnLicenseUrl)(JNIEnv *env, jobject thiz, jobject list, jobject count)
{
	(void)thiz;
	return no_urls(env, list, count);
}

JNIEXPORT jint DRM(SaveLicense)(JNIEnv *env, jobject thiz, jbyteArray buf, jint len, jobject msg)
{
	(void)thiz; (void)buf; (void)len;
	return no_licence(env, msg);
}

JNIEXPORT jint DRM(ValidateReturn)(JNIEnv *env, jobject thiz, jbyteArray buf, jint len, jobject msg)
{
	(void)thiz; (void)buf; (void)len;
	return no_licence(env, msg);
}

JNIEXPORT jlong DRM(DRMOpenXEKDoc)(JNIEnv *env, jobject thiz, jint style, jstring name)
{
	(void)env; (void)thiz; (void)style; (void)name;
	return FAIL;
}

JNIEXPORT jint DRM(DRMCloseXEKDoc)(JNIEnv *env, jobject thiz, jobject doc)
{
	(void)env; (void)thiz; (void)doc;
	return 0;
}

JNIEXPORT jlong DRM(nativeDRMOpenPDFDoc)(JNIEnv *env, jobject thiz, jstring path, jstring name)
{
	(void)env; (void)thiz; (void)path; (void)name;
	return 0;
}

JNIEXPORT jint DRM(nativeDRMClosePDFDoc)(JNIEnv *env, jobject thiz, jobject doc)
{
	(void)env; (void)thiz; (void)doc;
	return 0;
}

JNIEXPORT jlong DRM(nativeDRMOpenEPUBDoc)(JNIEnv *env, jobject thiz, jstring path, jstring name)
{
	(void)env; (void)thiz; (void)path; (void)name;
	return 0;
}

JNIEXPORT jint DRM(nativeDRMCloseEPUBDoc)(JNIEnv *env, jobject thiz, jobject doc)
{
	(void)env; (void)thiz; (void)doc;
	return 0;
}
