/*
 * Stand-in for the game's native engine (libndcommplatformlib.so), which can't be had here.
 * Native's platform calls are passed on to com.nd.complatform.lib.NDCommplatformLib, and the
 * callbacks of the Java side are logged through android.util.Log (tag "ndcommplatformlib").
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define LIB "com/nd/complatform/lib/NDCommplatformLib"

static void logMessage(JNIEnv *env, const char *msg) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "ndcommplatformlib"), (*env)->NewStringUTF(env, msg));
}

static void append(JNIEnv *env, char *msg, size_t size, jstring s) {
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	snprintf(msg + strlen(msg), size - strlen(msg), " %s", c ? c : "null");
	if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void logResult(JNIEnv *env, const char *name, jint result) {
	char msg[300];
	snprintf(msg, sizeof msg, "%s %d", name, result);
	logMessage(env, msg);
}

JNIEXPORT jint JNICALL Java_com_nd_complatform_nativecall_Native_nativeLogin(JNIEnv *env, jclass cls) {
	jclass lib = (*env)->FindClass(env, LIB);
	return (*env)->CallStaticIntMethod(env, lib, (*env)->GetStaticMethodID(env, lib, "login", "()I"));
}

JNIEXPORT jint JNICALL Java_com_nd_complatform_nativecall_Native_nativeEnter(JNIEnv *env, jclass cls, jint direction) {
	jclass lib = (*env)->FindClass(env, LIB);
	return (*env)->CallStaticIntMethod(env, lib, (*env)->GetStaticMethodID(env, lib, "enter", "(I)I"), direction);
}

/* an order of the engine's own: a serial it makes, ND91Mgr.sProduct_product01, count 1 */
JNIEXPORT jint JNICALL Java_com_nd_complatform_nativecall_Native_nativePay(JNIEnv *env, jclass cls) {
	static int orders = 0;
	char serial[32];
	snprintf(serial, sizeof serial, "%ld%04d", (long) time(NULL), ++orders);
	jclass mgr = (*env)->FindClass(env, "com/nd/complatform/mng/ND91Mgr");
	jobject product = (*env)->GetStaticObjectField(env, mgr,
			(*env)->GetStaticFieldID(env, mgr, "sProduct_product01", "Ljava/lang/String;"));
	jclass lib = (*env)->FindClass(env, LIB);
	jmethodID pay = (*env)->GetStaticMethodID(env, lib, "pay",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;FFILjava/lang/String;)I");
	return (*env)->CallStaticIntMethod(env, lib, pay, (*env)->NewStringUTF(env, serial), product, product, 1.0, 1.0, (jint) 1, NULL);
}

JNIEXPORT void JNICALL Java_com_nd_complatform_lib_NDCommplatformLib_onLogin(JNIEnv *env, jclass cls, jint result) {
	logResult(env, "onLogin", result);
}

JNIEXPORT void JNICALL Java_com_nd_complatform_lib_NDCommplatformLib_onEnter(JNIEnv *env, jclass cls, jint result) {
	logResult(env, "onEnter", result);
}

JNIEXPORT void JNICALL Java_com_nd_complatform_lib_NDCommplatformLib_onPay(JNIEnv *env, jclass cls,
		jstring orderSerial, jstring product, jint result) {
	char msg[256] = "onPay";
	append(env, msg, sizeof msg, orderSerial);
	append(env, msg, sizeof msg, product);
	logResult(env, msg, result);
}

JNIEXPORT void JNICALL Java_com_nd_complatform_mng_ND91Mgr_onLogin(JNIEnv *env, jclass cls,
		jstring uin, jstring sessionId, jstring nickName, jint loginState, jint cpId) {
	char msg[256] = "onLogin";
	append(env, msg, sizeof msg, uin);
	append(env, msg, sizeof msg, sessionId);
	append(env, msg, sizeof msg, nickName);
	snprintf(msg + strlen(msg), sizeof msg - strlen(msg), " %d", loginState);
	logResult(env, msg, cpId);
}
