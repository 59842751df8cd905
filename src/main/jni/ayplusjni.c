/*
 * ayplusjni: the SDK's native library. It creates the modules, answers the server address
 * (from the Java system property "ayplus.server"), the app id, id groups and sandbox mode,
 * decodes the app key and reaches the private members that the natives stand for.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

#define SDK_VERSION "AyPlus-1.0.0"
#define DEFAULT_SERVER "http://localhost:8080"

static jobject callStatic(JNIEnv *env, const char *cls, const char *name, const char *sig, ...)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
    if (m == NULL) return NULL;
    va_list args;
    va_start(args, sig);
    jobject r = (*env)->CallStaticObjectMethodV(env, c, m, args);
    va_end(args);
    return r;
}

static jobject callObject(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    if (obj == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), name);
        return NULL;
    }
    jclass c = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    if (m == NULL) return NULL;
    return (*env)->CallObjectMethod(env, obj, m);
}

static jstring serverAddress(JNIEnv *env)
{
    jstring key = (*env)->NewStringUTF(env, "ayplus.server");
    jstring def = (*env)->NewStringUTF(env, DEFAULT_SERVER);
    return (jstring) callStatic(env, "java/lang/System", "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", key, def);
}

static jboolean sandbox(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "com/valvalio/ayplus/AYPLUS");
    jfieldID f = (*env)->GetStaticFieldID(env, c, "sandBoxMode", "I");
    return (*env)->GetStaticIntField(env, c, f) == 1;
}

static jstring appId(JNIEnv *env)
{
    return (jstring) callStatic(env, "com/valvalio/ayplus/AYPLUSUtil", "getAppId", "()Ljava/lang/String;");
}

static jstring idGroup(JNIEnv *env, jobject person)
{
    return (jstring) callObject(env, person, "getIdGroup", "()Ljava/lang/String;");
}

JNIEXPORT jobject JNICALL Java_com_valvalio_ayplus_AYPLUS_getModuleInstance(JNIEnv *env, jclass c,
        jobject context, jstring clientId, jint type)
{
    switch (type) {
    case 0: return callStatic(env, "com/valvalio/ayplus/social/AYPLUSSocial", "getInstance",
            "(Landroid/content/Context;)Lcom/valvalio/ayplus/social/AYPLUSSocial;", context);
    case 1: return callStatic(env, "com/valvalio/ayplus/ad/AYPLUSAd", "getInstance",
            "()Lcom/valvalio/ayplus/ad/AYPLUSAd;");
    case 2: return callStatic(env, "com/valvalio/ayplus/billing/AYPLUSBilling", "getInstance",
            "()Lcom/valvalio/ayplus/billing/AYPLUSBilling;");
    case 3: return callStatic(env, "com/valvalio/ayplus/game/AYPLUSGame", "getInstance",
            "(Landroid/content/Context;)Lcom/valvalio/ayplus/game/AYPLUSGame;", context);
    case 4: return callStatic(env, "com/valvalio/ayplus/vcs/AYPLUSVcs", "getInstance",
            "(Landroid/content/Context;Ljava/lang/String;)Lcom/valvalio/ayplus/vcs/AYPLUSVcs;", context, clientId);
    }
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_AYPLUS_getServerAddress0(JNIEnv *env, jclass c) { return serverAddress(env); }
JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_AYPLUS_getADServerAddress0(JNIEnv *env, jclass c) { return serverAddress(env); }
JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_ad_AYPLUSAd_getADServerAddress0(JNIEnv *env, jclass c) { return serverAddress(env); }
JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_social_AYPLUSSocial_getServerAddress0(JNIEnv *env, jclass c) { return serverAddress(env); }
JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_game_AYPLUSGame_getServerAddress0(JNIEnv *env, jclass c) { return serverAddress(env); }
JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_gcm_AYPLUSGcm_getServerAddress0(JNIEnv *env, jclass c) { return serverAddress(env); }
JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_vcs_AYPLUSVcs_getServerAddress0(JNIEnv *env, jclass c) { return serverAddress(env); }
JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_billing_AYPLUSBilling_getServerUrlNative(JNIEnv *env, jobject o) { return serverAddress(env); }

JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_AYPLUS_getSDKVersion0(JNIEnv *env, jobject o)
{
    return (*env)->NewStringUTF(env, SDK_VERSION);
}

JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_social_AYPLUSSocial_getAppIdNative(JNIEnv *env, jclass c, jobject a) { return appId(env); }
JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_game_AYPLUSGame_getAppIdNative(JNIEnv *env, jobject o, jobject a) { return appId(env); }
JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_gcm_AYPLUSGcm_getAppIdNative(JNIEnv *env, jclass c, jobject a) { return appId(env); }

JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_game_AYPLUSGame_getIdGroupNative(JNIEnv *env, jobject o, jobject p) { return idGroup(env, p); }
JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_vcs_AYPLUSVcs_getGroupIdN(JNIEnv *env, jclass c, jobject p) { return idGroup(env, p); }
JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_billing_AYPLUSBilling_getGidNative(JNIEnv *env, jobject o, jobject p) { return idGroup(env, p); }

JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_vcs_AYPLUSVcs_getIdN(JNIEnv *env, jclass c, jobject p)
{
    return (jstring) callObject(env, p, "getUuid", "()Ljava/lang/String;");
}

JNIEXPORT jobject JNICALL Java_com_valvalio_ayplus_game_AYPLUSGame_AccessDataNative(JNIEnv *env, jobject o, jobject social)
{
    return callObject(env, social, "getAccessDataBundle", "()Landroid/os/Bundle;");
}

JNIEXPORT void JNICALL Java_com_valvalio_ayplus_AYPLUSActivity_dismissSnsDialog0(JNIEnv *env, jobject o, jobject social)
{
    if (social != NULL) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, social), "dismissSnsDialog", "()V");
        if (m != NULL) (*env)->CallVoidMethod(env, social, m);
    }
}

JNIEXPORT jboolean JNICALL Java_com_valvalio_ayplus_billing_BillingService_getSandboxValue(JNIEnv *env, jobject o) { return sandbox(env); }
JNIEXPORT jboolean JNICALL Java_com_valvalio_ayplus_billing_Centili_getSandboxValue(JNIEnv *env, jobject o) { return sandbox(env); }

/* The app key is Base64 of "part1#&$devId#&$appId". */
JNIEXPORT jstring JNICALL Java_com_valvalio_ayplus_AYPLUSUtil_decodeAppSecret0(JNIEnv *env, jclass c, jstring secret)
{
    static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    const char *in = (*env)->GetStringUTFChars(env, secret, NULL);
    size_t len = strlen(in);
    char *out = malloc(len / 4 * 3 + 1);
    size_t n = 0;
    unsigned int bits = 0;
    int count = 0;
    for (size_t i = 0; i < len && in[i] != '='; i++) {
        const char *p = strchr(table, in[i]);
        if (p == NULL || in[i] == '\0') continue;
        bits = (bits << 6) | (unsigned int) (p - table);
        if (++count == 4) {
            out[n++] = (char) (bits >> 16);
            out[n++] = (char) (bits >> 8);
            out[n++] = (char) bits;
            bits = 0;
            count = 0;
        }
    }
    if (count == 3) {
        out[n++] = (char) (bits >> 10);
        out[n++] = (char) (bits >> 2);
    } else if (count == 2) {
        out[n++] = (char) (bits >> 4);
    }
    out[n] = '\0';
    (*env)->ReleaseStringUTFChars(env, secret, in);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}
