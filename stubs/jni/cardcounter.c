/*
 * Stand-in for the game's native library (libcardcounter), which is not in this repo.
 * getDefines answers CARDCOUNTER_DEFINES ("" when unset), getSafeArea answers
 * CARDCOUNTER_SAFE_AREA (null when unset); every dispatch and remote event writes one line to
 * stderr naming the call and its payload.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(name) Java_com_zenvira_library_CoreActivity_##name

static void report(JNIEnv *env, const char *call, jstring payload) {
    const char *text = payload ? (*env)->GetStringUTFChars(env, payload, NULL) : NULL;
    fprintf(stderr, "cardcounter: %s %s\n", call, text ? text : "");
    fflush(stderr);
    if (text) (*env)->ReleaseStringUTFChars(env, payload, text);
}

JNIEXPORT jstring JNICALL FN(getDefines)(JNIEnv *env, jclass cls) {
    const char *defines = getenv("CARDCOUNTER_DEFINES");
    return (*env)->NewStringUTF(env, defines ? defines : "");
}

JNIEXPORT jstring JNICALL FN(getSafeArea)(JNIEnv *env, jclass cls) {
    const char *area = getenv("CARDCOUNTER_SAFE_AREA");
    return area ? (*env)->NewStringUTF(env, area) : NULL;
}

JNIEXPORT void JNICALL FN(dispatchPushNotification)(JNIEnv *env, jclass cls, jstring payload) {
    report(env, "dispatchPushNotification", payload);
}

JNIEXPORT void JNICALL FN(dispatchCustomEvent)(JNIEnv *env, jclass cls, jstring payload) {
    report(env, "dispatchCustomEvent", payload);
}

#define REMOTE(name) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jclass cls) { report(env, #name, NULL); }

REMOTE(handleRemoteToggleEvent)
REMOTE(handleRemotePauseEvent)
REMOTE(handleRemotePlayEvent)
REMOTE(handleRemoteNextEvent)
REMOTE(handleRemotePrevEvent)
REMOTE(handleRemoteStopEvent)
