/*
 * Stand-in for the game's native library (cocos2d-x and Lua) and its server: it keeps the push
 * connection state, answers requestPushList with the text of the JSON file that the system
 * property rdt.push_list names (null when there is none), and writes one android.util.Log line
 * (tag "cocos2dlua") for each call that reaches it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static int connected = 0;

static void say(JNIEnv *env, const char *fmt, ...) {
	char line[512];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dlua"),
			(*env)->NewStringUTF(env, line));
}

static void sayText(JNIEnv *env, const char *name, jboolean flag, jstring text) {
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	say(env, "%s(%s, %s)", name, flag ? "true" : "false", chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
}

/* The whole file as a Java string, or NULL when the property or the file is missing. */
static jstring readPushList(JNIEnv *env) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring path = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "rdt.push_list"));
	if (path == NULL) {
		return NULL;
	}
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *file = fopen(name, "rb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (file == NULL) {
		return NULL;
	}
	fseek(file, 0, SEEK_END);
	long size = ftell(file);
	rewind(file);
	char *text = calloc(size + 1, 1);
	fread(text, 1, size, file);
	fclose(file);
	jstring list = (*env)->NewStringUTF(env, text);
	free(text);
	return list;
}

JNIEXPORT void JNICALL Java_com_xm4399_gamini_rdtower_PushHelper_setNativeContext(JNIEnv *env, jclass cls, jobject ctx) {
	say(env, "setNativeContext(%s)", ctx == NULL ? "null" : "context");
}

JNIEXPORT jboolean JNICALL Java_com_xm4399_gamini_rdtower_PushHelper_needConnect(JNIEnv *env, jclass cls) {
	say(env, "needConnect() = %s", connected ? "false" : "true");
	return !connected;
}

JNIEXPORT void JNICALL Java_com_xm4399_gamini_rdtower_PushHelper_connect(JNIEnv *env, jclass cls) {
	connected = 1;
	say(env, "connect()");
}

JNIEXPORT void JNICALL Java_com_xm4399_gamini_rdtower_PushHelper_disconnect(JNIEnv *env, jclass cls) {
	connected = 0;
	say(env, "disconnect()");
}

/* The game logs in over the push connection. */
JNIEXPORT jboolean JNICALL Java_com_xm4399_gamini_rdtower_PushHelper_isLogin(JNIEnv *env, jclass cls) {
	say(env, "isLogin() = %s", connected ? "true" : "false");
	return connected;
}

JNIEXPORT void JNICALL Java_com_xm4399_gamini_rdtower_PushHelper_requestPushList(JNIEnv *env, jclass cls, jstring param) {
	const char *pushed = (*env)->GetStringUTFChars(env, param, NULL);
	say(env, "requestPushList(%s)", pushed);
	(*env)->ReleaseStringUTFChars(env, param, pushed);
	jmethodID answer = (*env)->GetStaticMethodID(env, cls, "onNewPushList", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, cls, answer, readPushList(env));
}

JNIEXPORT void JNICALL Java_com_xm4399_gamini_rdtower_M4399SDKHelper_onLogin(JNIEnv *env, jclass cls, jboolean success, jstring msg) {
	sayText(env, "onLogin", success, msg);
}

JNIEXPORT void JNICALL Java_com_xm4399_gamini_rdtower_M4399SDKHelper_onLoginOut(JNIEnv *env, jclass cls, jboolean success, jstring msg) {
	sayText(env, "onLoginOut", success, msg);
}

JNIEXPORT void JNICALL Java_com_xm4399_gamini_rdtower_M4399SDKHelper_onSwitchAccount(JNIEnv *env, jclass cls) {
	say(env, "onSwitchAccount()");
}
