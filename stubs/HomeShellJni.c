/*
 * Stand-in for the native renderer HomeShellJni, which draws the home page on the TV. It draws
 * nothing: each call reports what it was asked on standard output in one line. The boolean calls
 * succeed while the renderer holds a context (from nativeSetContext until nativeCleanup) and fail
 * otherwise, as a torn-down renderer would.
 */
#include <jni.h>
#include <stdio.h>

static jobject context = NULL;

static void report(const char *call, const char *detail)
{
	printf("HomeShellJni: %s%s\n", call, detail);
	fflush(stdout);
}

static jboolean answer(const char *call)
{
	report(call, context != NULL ? " -> true" : " -> false (no context)");
	return context != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_selsarix_homeshell_jni_SelsarixHomeJni_nativeSetContext(
		JNIEnv *env, jclass cls, jobject ctx, jstring appPackage)
{
	const char *name = appPackage != NULL ? (*env)->GetStringUTFChars(env, appPackage, NULL) : NULL;
	char detail[256];
	snprintf(detail, sizeof detail, " %s", name != NULL ? name : "(null)");
	if (name != NULL)
		(*env)->ReleaseStringUTFChars(env, appPackage, name);
	if (context != NULL)
		(*env)->DeleteGlobalRef(env, context);
	context = ctx != NULL ? (*env)->NewGlobalRef(env, ctx) : NULL;
	report("nativeSetContext", detail);
}

JNIEXPORT void JNICALL Java_com_selsarix_homeshell_jni_SelsarixHomeJni_nativeCleanup(JNIEnv *env, jclass cls)
{
	if (context != NULL)
		(*env)->DeleteGlobalRef(env, context);
	context = NULL;
	report("nativeCleanup", "");
}

JNIEXPORT jboolean JNICALL Java_com_selsarix_homeshell_jni_SelsarixHomeJni_showMainPage(JNIEnv *env, jclass cls)
{
	return answer("showMainPage");
}

JNIEXPORT jboolean JNICALL Java_com_selsarix_homeshell_jni_SelsarixHomeJni_hideMainPage(JNIEnv *env, jclass cls)
{
	return answer("hideMainPage");
}

JNIEXPORT jboolean JNICALL Java_com_selsarix_homeshell_jni_SelsarixHomeJni_requestFocus(JNIEnv *env, jclass cls)
{
	return answer("requestFocus");
}

JNIEXPORT jboolean JNICALL Java_com_selsarix_homeshell_jni_SelsarixHomeJni_unhandlerFocus(JNIEnv *env, jclass cls)
{
	return answer("unhandlerFocus");
}

JNIEXPORT jboolean JNICALL Java_com_selsarix_homeshell_jni_SelsarixHomeJni_eventChanged(JNIEnv *env, jclass cls)
{
	return answer("eventChanged");
}
