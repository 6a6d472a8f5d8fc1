/*
 * Stand-in for the native library "jnistring" used by
 * com.velterix.facebookdownloader.jni.JniString.
 * The real library's strings (page scripts, user agents, HD lookup URL) are hidden from readers;
 * they are not decoded or replaced with plain text here, so all five methods return "".
 */
#include <jni.h>

static jstring empty(JNIEnv *env)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_velterix_facebookdownloader_jni_JniString_getJsNoVideoId(JNIEnv *env, jclass cls)
{
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_com_velterix_facebookdownloader_jni_JniString_getJsWithVideoId(JNIEnv *env, jclass cls)
{
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_com_velterix_facebookdownloader_jni_JniString_getMobileUserAgent(JNIEnv *env, jclass cls)
{
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_com_velterix_facebookdownloader_jni_JniString_getWindowUserAgent(JNIEnv *env, jclass cls)
{
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_com_velterix_facebookdownloader_jni_JniString_getmultipVideoUrl(JNIEnv *env, jclass cls)
{
    return empty(env);
}
