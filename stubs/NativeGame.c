/*
 * Stand-in for the native game (engine, renderer and game rules), which is not rebuilt here.
 * Each JNI entry writes one log line through android.util.Log, tag NativeGame, with its name
 * and arguments, and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

static void LogLine(JNIEnv *env, const char *line) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "NativeGame"), (*env)->NewStringUTF(env, line));
}

static void LogText(JNIEnv *env, const char *name, jstring first, jstring second) {
	char line[2048];
	const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : "null";
	const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : "";
	snprintf(line, sizeof(line), "%s %s%s%s", name, a, second ? " " : "", b);
	if (first) (*env)->ReleaseStringUTFChars(env, first, a);
	if (second) (*env)->ReleaseStringUTFChars(env, second, b);
	LogLine(env, line);
}

JNIEXPORT void JNICALL Java_com_hg_game_HGMainActivity_SetResPath(JNIEnv *env, jclass cls, jstring path) {
	LogText(env, "SetResPath", path, NULL);
}

JNIEXPORT void JNICALL Java_com_hg_game_HGMainActivity_SetDeviceID(JNIEnv *env, jclass cls, jstring id) {
	LogText(env, "SetDeviceID", id, NULL);
}

JNIEXPORT void JNICALL Java_com_hg_game_HGMainActivity_SetClipText(JNIEnv *env, jclass cls, jstring text) {
	LogText(env, "SetClipText", text, NULL);
}

JNIEXPORT void JNICALL Java_com_hg_Framework_HGFrameworkActivity_NativeEnterGame(JNIEnv *env, jclass cls, jstring res, jstring lib) {
	LogText(env, "NativeEnterGame", res, lib);
}

JNIEXPORT void JNICALL Java_com_hg_game_HGMainActivity_NotifyPayResult(JNIEnv *env, jclass cls, jint code) {
	char line[64];
	snprintf(line, sizeof(line), "NotifyPayResult %d", code);
	LogLine(env, line);
}

JNIEXPORT void JNICALL Java_com_hg_game_HGMainActivity_PostCmd(JNIEnv *env, jclass cls, jint cmd, jint param) {
	char line[64];
	snprintf(line, sizeof(line), "PostCmd %d %d", cmd, param);
	LogLine(env, line);
}

JNIEXPORT void JNICALL Java_com_hg_game_HGMainActivity_OnTrigerYaoYiYao(JNIEnv *env, jclass cls) {
	LogLine(env, "OnTrigerYaoYiYao");
}
