/*
 * Stand-in for the native library lbconsttool that
 * com.rennevel.lebobussiness.paytool.ConstTool loads. The real library holds the payment keys;
 * this one holds none: getWXConst and getAliConst return a new ConstWX / ConstAli whose fields
 * stay unset (null), so payment answers "not set up".
 */
#include <jni.h>

static jobject newEmpty(JNIEnv *env, const char *name)
{
    jclass cls = (*env)->FindClass(env, name);
    if (cls == NULL)
        return NULL;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    if (init == NULL)
        return NULL;
    return (*env)->NewObject(env, cls, init);
}

JNIEXPORT jobject JNICALL
Java_com_rennevel_lebobussiness_paytool_ConstTool_getWXConst(JNIEnv *env, jclass clazz)
{
    return newEmpty(env, "com/rennevel/lebobussiness/paytool/ConstWX");
}

JNIEXPORT jobject JNICALL
Java_com_rennevel_lebobussiness_paytool_ConstTool_getAliConst(JNIEnv *env, jclass clazz)
{
    return newEmpty(env, "com/rennevel/lebobussiness/paytool/ConstAli");
}
