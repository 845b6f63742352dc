/*
 * Stand-in for the app's native render and face-tracking library "native-lib" (not in the
 * sources, not rebuilt): the JNI functions behind dallatix.talkingpets.my.render.RenderNativeCore.
 * It keeps what it is given (mask, image, levels, switches), lists the masks that the app's
 * assets hold (folders under "masks" with an icon.png), reports no face to the tracker, gives a
 * neutral pitch level (the pitch bar's middle) and draws nothing. getCoreVersion tells its state.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_dallatix_talkingpets_my_render_RenderNativeCore_##name
#define MAX_MASKS 32
#define NEUTRAL_LEVEL 1.0

static char masks[MAX_MASKS][128];
static int maskCount;
static char mask[128], image[512];
static int started, recording, headAnimation = 1, teeth = 1, filter, effect, level, frames, imageWidth;
static double elapsed;

static void copy(JNIEnv *env, jstring from, char *to, size_t size) {
    to[0] = 0;
    if (from == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

/* AssetManager.list(path), as an array of Java strings. */
static jobjectArray list(JNIEnv *env, jobject assets, const char *path) {
    jclass cls = (*env)->GetObjectClass(env, assets);
    jmethodID listId = (*env)->GetMethodID(env, cls, "list", "(Ljava/lang/String;)[Ljava/lang/String;");
    jobjectArray names = (*env)->CallObjectMethod(env, assets, listId, (*env)->NewStringUTF(env, path));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return names;
}

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jobject self, jstring path, jobject assets) {
    maskCount = 0;
    jobjectArray folders = list(env, assets, "masks");
    jsize n = folders == NULL ? 0 : (*env)->GetArrayLength(env, folders);
    for (jsize i = 0; i < n && maskCount < MAX_MASKS; i++) {
        char name[128], folder[160];
        copy(env, (*env)->GetObjectArrayElement(env, folders, i), name, sizeof name);
        /* Some asset managers list the files below a folder ("cat/icon.png"), not its children. */
        char *slash = strchr(name, '/');
        if (slash != NULL) {
            if (strcmp(slash, "/icon.png") == 0 && maskCount < MAX_MASKS) {
                *slash = 0;
                snprintf(masks[maskCount++], sizeof masks[0], "masks/%s", name);
            }
            continue;
        }
        snprintf(folder, sizeof folder, "masks/%s", name);
        jobjectArray files = list(env, assets, folder);
        jsize m = files == NULL ? 0 : (*env)->GetArrayLength(env, files);
        for (jsize j = 0; j < m; j++) {
            char file[128];
            copy(env, (*env)->GetObjectArrayElement(env, files, j), file, sizeof file);
            if (strcmp(file, "icon.png") == 0) {
                snprintf(masks[maskCount++], sizeof masks[0], "%s", folder);
                break;
            }
        }
    }
}

JNIEXPORT jobjectArray JNICALL FN(getMaskList)(JNIEnv *env, jobject self) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobjectArray result = (*env)->NewObjectArray(env, maskCount * 2, stringClass, NULL);
    for (int i = 0; i < maskCount; i++) {
        (*env)->SetObjectArrayElement(env, result, 2 * i, (*env)->NewStringUTF(env, masks[i]));
        (*env)->SetObjectArrayElement(env, result, 2 * i + 1, (*env)->NewStringUTF(env, "1"));
    }
    return result;
}

JNIEXPORT void JNICALL FN(initTracking)(JNIEnv *env, jobject self, jstring path, jobject assets) {}

/* {Integer 0 (no face), x points, y points}: the user places the points. */
JNIEXPORT jobjectArray JNICALL FN(trackPoints)(JNIEnv *env, jobject self, jlong texture) {
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jclass integerClass = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integerClass, "valueOf", "(I)Ljava/lang/Integer;");
    jobjectArray result = (*env)->NewObjectArray(env, 3, objectClass, NULL);
    (*env)->SetObjectArrayElement(env, result, 0, (*env)->CallStaticObjectMethod(env, integerClass, valueOf, 0));
    (*env)->SetObjectArrayElement(env, result, 1, (*env)->NewFloatArray(env, 0));
    (*env)->SetObjectArrayElement(env, result, 2, (*env)->NewFloatArray(env, 0));
    return result;
}

JNIEXPORT void JNICALL FN(setElapsedTime)(JNIEnv *env, jobject self, jdouble time) { elapsed = time; }

JNIEXPORT jstring JNICALL FN(getCoreVersion)(JNIEnv *env, jobject self) {
    char text[1024];
    snprintf(text, sizeof text,
             "stand-in mask=%s started=%d image=%s width=%d filter=%d effect=%d head=%d teeth=%d "
             "recording=%d level=%d frames=%d time=%.0f",
             mask, started, image, imageWidth, filter, effect, headAnimation, teeth, recording, level,
             frames, elapsed);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT void JNICALL FN(render)(JNIEnv *env, jobject self, jint animationLevel, jint gles, jfloatArray tracking) {
    if (!started) return;
    level = animationLevel;
    frames++;
}

JNIEXPORT jdouble JNICALL FN(setDefaultImage)(JNIEnv *env, jobject self, jint texture, jint width, jint height, jstring path) {
    copy(env, path, image, sizeof image);
    imageWidth = width;
    return NEUTRAL_LEVEL;
}

JNIEXPORT void JNICALL FN(setImage)(JNIEnv *env, jobject self, jint texture, jint width, jint height, jdoubleArray landmarks) {
    snprintf(image, sizeof image, "user(%d points)", landmarks == NULL ? 0 : (*env)->GetArrayLength(env, landmarks) / 2);
    imageWidth = width;
}

JNIEXPORT void JNICALL FN(changeMask)(JNIEnv *env, jobject self, jstring path) { copy(env, path, mask, sizeof mask); }

JNIEXPORT void JNICALL FN(startMask)(JNIEnv *env, jobject self, jstring path) {
    copy(env, path, mask, sizeof mask);
    started = 1;
}

JNIEXPORT jstring JNICALL FN(getSoundPath)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jdouble JNICALL FN(getPitchLevel)(JNIEnv *env, jobject self, jstring path) { return NEUTRAL_LEVEL; }

JNIEXPORT void JNICALL FN(destroy)(JNIEnv *env, jobject self) { started = 0; }

JNIEXPORT void JNICALL FN(setRecordVideo)(JNIEnv *env, jobject self, jboolean enable) { recording = enable; }

JNIEXPORT void JNICALL FN(setHeadAnimation)(JNIEnv *env, jobject self, jboolean enable) { headAnimation = enable; }

JNIEXPORT void JNICALL FN(setTeethVisibility)(JNIEnv *env, jobject self, jboolean visible) { teeth = visible; }

JNIEXPORT void JNICALL FN(prevEffect)(JNIEnv *env, jobject self) { effect--; }

JNIEXPORT void JNICALL FN(nextEffect)(JNIEnv *env, jobject self) { effect++; }

JNIEXPORT void JNICALL FN(prevFilter)(JNIEnv *env, jobject self) { filter--; }

JNIEXPORT void JNICALL FN(nextFilter)(JNIEnv *env, jobject self) { filter++; }

JNIEXPORT jboolean JNICALL FN(hasEffect)(JNIEnv *env, jobject self) { return effect != 0; }
