/*
 * Stand-in for liblanmerix, the game's native engine (not ours, not rebuilt).
 * It implements every native that the Java side declares; each prints one line
 * with its name and arguments on System.out, so a run shows what reached the engine.
 * SignString answers with no certificate serial number, and the string natives
 * answer an empty string.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/io/PrintStream"), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* one string argument, or "null" */
static void say_str(JNIEnv *env, const char *name, jstring s)
{
	char line[1024];
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
	snprintf(line, sizeof line, "%s(%s)", name, c);
	if (s) (*env)->ReleaseStringUTFChars(env, s, c);
	say(env, line);
}

#define GGP(name) JNICALL Java_com_lanmerix_ggphd_GGPActivity_##name
#define RENDERER(name) JNICALL Java_com_lanmerix_ggphd_ecRenderer_##name
#define NO_ARGS(name) JNIEXPORT void GGP(name)(JNIEnv *env, jclass c) { say(env, #name "()"); }
#define INT_ARG(name) JNIEXPORT void GGP(name)(JNIEnv *env, jclass c, jint i) { char l[64]; snprintf(l, sizeof l, #name "(%d)", i); say(env, l); }
#define STR_ARG(name) JNIEXPORT void GGP(name)(JNIEnv *env, jclass c, jstring s) { say_str(env, #name, s); }
#define STR_ANSWER(name) JNIEXPORT jstring GGP(name)(JNIEnv *env, jobject o) { say(env, #name "()"); return (*env)->NewStringUTF(env, ""); }

NO_ARGS(nativeShowOSError)
NO_ARGS(nativeDone)
NO_ARGS(nativePause)
NO_ARGS(nativeResume)
NO_ARGS(CallNativeExit)
NO_ARGS(CallNativeError)
INT_ARG(PurchaseSuccess)
INT_ARG(AddMedal)
STR_ARG(SetMacAddress)
STR_ARG(SetDeviceInfo)
STR_ANSWER(APPIDFromJNI)
STR_ANSWER(APPKEYFromJNI)
STR_ANSWER(IAPaFromJNI)
STR_ANSWER(IAPbFromJNI)
STR_ANSWER(IAPcFromJNI)
STR_ANSWER(IAPdFromJNI)
STR_ANSWER(IAPeFromJNI)

JNIEXPORT jstring GGP(SignString)(JNIEnv *env, jobject o)
{
	say(env, "SignString()");
	return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT void GGP(nativeSetPaths)(JNIEnv *env, jclass c, jobject context, jobject assets, jstring apkPaths, jstring langDir, jstring versionName)
{
	char line[1024];
	const char *a = (*env)->GetStringUTFChars(env, apkPaths, NULL);
	const char *l = (*env)->GetStringUTFChars(env, langDir, NULL);
	const char *v = (*env)->GetStringUTFChars(env, versionName, NULL);
	snprintf(line, sizeof line, "nativeSetPaths(%s, %s, %s)", a, l, v);
	(*env)->ReleaseStringUTFChars(env, apkPaths, a);
	(*env)->ReleaseStringUTFChars(env, langDir, l);
	(*env)->ReleaseStringUTFChars(env, versionName, v);
	say(env, line);
}

JNIEXPORT void GGP(MouseScrollWheel)(JNIEnv *env, jclass c, jfloat scroll)
{
	char line[64];
	snprintf(line, sizeof line, "MouseScrollWheel(%.1f)", scroll);
	say(env, line);
}

JNIEXPORT void GGP(FixIAP)(JNIEnv *env, jclass c, jint unlock, jint add, jint count)
{
	char line[96];
	snprintf(line, sizeof line, "FixIAP(%d, %d, %d)", unlock, add, count);
	say(env, line);
}

JNIEXPORT void RENDERER(nativeInit)(JNIEnv *env, jclass c, jint w, jint h, jint optimize)
{
	char line[96];
	snprintf(line, sizeof line, "nativeInit(%d, %d, %d)", w, h, optimize);
	say(env, line);
}

JNIEXPORT void RENDERER(nativeTouch)(JNIEnv *env, jclass c, jint action, jfloat x, jfloat y, jint clear)
{
	char line[128];
	snprintf(line, sizeof line, "nativeTouch(%d, %.1f, %.1f, %d)", action, x, y, clear);
	say(env, line);
}

JNIEXPORT void RENDERER(nativeRender)(JNIEnv *env, jclass c)
{
	say(env, "nativeRender()");
}
