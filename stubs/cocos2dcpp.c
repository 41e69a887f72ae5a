/*
 * Stand-in for the game's native library libcocos2dcpp (the game's C++ side, not rebuilt here):
 * each native of com.teldafen.JNICommon prints its name and arguments on one line to stderr,
 * through System.err, and returns 0.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void print(JNIEnv *env, const char *line) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID errField = (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;");
	jobject err = (*env)->GetStaticObjectField(env, system, errField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println",
			"(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

/* Prints name(number, args...), or name() for a native without arguments. */
static void printCall(JNIEnv *env, const char *name, jint number, jstring *args, int count) {
	char line[4096];
	snprintf(line, sizeof line, count ? "%s(%d" : "%s(", name, number);
	for (int i = 0; i < count; i++) {
		const char *chars = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
		size_t used = strlen(line);
		snprintf(line + used, sizeof line - used, ", %s", chars ? chars : "null");
		if (chars) (*env)->ReleaseStringUTFChars(env, args[i], chars);
	}
	strncat(line, ")", sizeof line - strlen(line) - 1);
	print(env, line);
}

JNIEXPORT jint JNICALL Java_com_teldafen_JNICommon_deviceInfo(JNIEnv *env, jclass cls, jint aid,
		jstring device, jstring systemVersion, jstring resolution, jstring deviceId, jstring channel,
		jstring innerVersion, jstring mac, jstring serialNumber, jstring version, jstring memory) {
	jstring args[] = {device, systemVersion, resolution, deviceId, channel, innerVersion, mac,
			serialNumber, version, memory};
	printCall(env, "deviceInfo", aid, args, 10);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_teldafen_JNICommon_stopRun(JNIEnv *env, jclass cls) {
	printCall(env, "stopRun", 0, NULL, 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_teldafen_JNICommon_startRun(JNIEnv *env, jclass cls) {
	printCall(env, "startRun", 0, NULL, 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_teldafen_JNICommon_loginResult(JNIEnv *env, jclass cls,
		jint alienId, jstring username, jstring qihuId, jstring sessionId) {
	jstring args[] = {username, qihuId, sessionId};
	printCall(env, "loginResult", alienId, args, 3);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_teldafen_JNICommon_logoutResult(JNIEnv *env, jclass cls) {
	printCall(env, "logoutResult", 0, NULL, 0);
	return 0;
}
