/* Stand-in for the Benetto native library, which can't be had here. It has no microphone,
 * models or SMS sender: a recording "hears" the file named by the environment variable BENETTO_MIC. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

/* FN(name, parameters...): the JNI function that binds BenettoNative.name. */
#define FN(name, ...) JNICALL Java_com_obvavik_local_BenettoNative_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

enum { NOT_INITIALIZED, READY, RECORDING };

static int state = NOT_INITIALIZED;

JNIEXPORT jint FN(init, jstring modelsDir) {
    state = READY;
    return 0;
}

JNIEXPORT jint FN(release) {
    state = NOT_INITIALIZED;
    return 0;
}

JNIEXPORT jint FN(startRecording) {
    if (state == NOT_INITIALIZED) return -1;
    state = RECORDING;
    return 0;
}

static char *hear(void) {
    const char *path = getenv("BENETTO_MIC");
    FILE *f = path ? fopen(path, "rb") : NULL;
    char *text = calloc(1, 1 << 16);
    if (f) fread(text, 1, (1 << 16) - 1, f), fclose(f);
    return text;
}

JNIEXPORT jstring FN(stopRecording) {
    if (state != RECORDING) return (*env)->NewStringUTF(env, "");
    state = READY;
    char *text = hear();
    jstring heard = (*env)->NewStringUTF(env, text);
    free(text);
    return heard;
}

JNIEXPORT jstring FN(summarize, jstring transcript) {
    const char *text = (*env)->GetStringUTFChars(env, transcript, NULL);
    char *out = malloc(strlen(text) + 1), *o = out;
    int words = 0;
    for (const char *p = text; *p && words < 12;) {
        while (isspace((unsigned char) *p)) p++;
        if (!*p) break;
        if (words++) *o++ = ' ';
        while (*p && !isspace((unsigned char) *p) && !strchr(".!?", *o++ = *p++));
        if (strchr(".!?", o[-1])) break;
    }
    *o = '\0';
    (*env)->ReleaseStringUTFChars(env, transcript, text);
    jstring summary = (*env)->NewStringUTF(env, out);
    free(out);
    return summary;
}

JNIEXPORT jint FN(activateSos, jobjectArray phoneNumbers, jstring userName, jint voiceMode) {
    jsize count = (*env)->GetArrayLength(env, phoneNumbers);
    int sent = 0;
    for (jsize i = 0; i < count; i++) {
        jstring phone = (*env)->GetObjectArrayElement(env, phoneNumbers, i);
        const char *number = (*env)->GetStringUTFChars(env, phone, NULL);
        size_t digits = number[0] == '+' ? strspn(number + 1, "0123456789") : 0;
        sent += digits >= 7 && digits <= 15 && !number[1 + digits];
        (*env)->ReleaseStringUTFChars(env, phone, number);
    }
    if (count > 0 && sent == count) return 4; /* AllSent */
    return sent > 0 ? 3 /* PartialSent */ : 5 /* AllFailed */;
}

/* No engine to throttle: accepted, they change nothing. */
JNIEXPORT void FN(setThermalStatus, jint level) {}
JNIEXPORT void FN(setAudioFocus, jboolean hasFocus) {}
JNIEXPORT void FN(trimMemory, jint level) {}

JNIEXPORT jint FN(getStatus) {
    return state;
}
