/*
 * Plain stand-in for libGltest2jni, the game's native engine and renderer, which is not in this
 * repository. It defines every native method of jp.evvonix.android.GlTest2Renderer so that the
 * Java platform layer can run: each call returns 0/false and draws nothing.
 */
#include <jni.h>

#define ENGINE(ret, name) JNIEXPORT ret JNICALL Java_jp_evvonix_android_GlTest2Renderer_##name

ENGINE(void, NativeDraw)(JNIEnv *env, jclass cls) {}
ENGINE(void, NativeCommon)(JNIEnv *env, jclass cls, jint flag) {}
ENGINE(jboolean, NativeisConnectEnvFamily)(JNIEnv *env, jclass cls, jstring number) { return JNI_FALSE; }
ENGINE(void, NativeInit)(JNIEnv *env, jclass cls, jobject data, jobject send, jobject receive) {}
ENGINE(jboolean, NativePreUpdate)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
ENGINE(void, NativeUpdate)(JNIEnv *env, jclass cls, jshortArray tbl) {}
ENGINE(void, NativePostUpdate)(JNIEnv *env, jclass cls) {}
ENGINE(jint, NativeP2PUpdate)(JNIEnv *env, jclass cls) { return 0; }
ENGINE(void, NativePause)(JNIEnv *env, jclass cls) {}
ENGINE(void, NativeResume)(JNIEnv *env, jclass cls) {}
ENGINE(void, NativePauseSave)(JNIEnv *env, jclass cls) {}
ENGINE(void, NativeTerm)(JNIEnv *env, jclass cls) {}
ENGINE(void, initCricket)(JNIEnv *env, jclass cls, jobject context) {}
ENGINE(void, NativeHttpConnectionResponce)(JNIEnv *env, jclass cls, jint code, jint length) {}
ENGINE(void, NativeHttpConnectionReceiveData)(JNIEnv *env, jclass cls, jbyteArray data) {}
ENGINE(void, NativeHttpConnectionDidFailWithError)(JNIEnv *env, jclass cls, jstring tag, jstring msg) {}
ENGINE(void, NativeHttpConnectionDidFinish)(JNIEnv *env, jclass cls) {}
ENGINE(void, NativePurchaseResponse)(JNIEnv *env, jclass cls, jstring json) {}
ENGINE(void, ReturnToLogoScene)(JNIEnv *env, jclass cls, jint flag) {}
ENGINE(void, SetShowNetflixUIFrg)(JNIEnv *env, jclass cls, jint flag) {}
ENGINE(void, SetShowResumeScreen)(JNIEnv *env, jclass cls, jint flag) {}
ENGINE(void, SetNetflixAccountHandleInUserName)(JNIEnv *env, jclass cls, jstring name) {}
ENGINE(void, appURLSchemeCheck)(JNIEnv *env, jclass cls, jstring url, jstring host, jstring query,
                                jstring last_component, jstring url_string) {}
ENGINE(void, NativeDispatchAsyncBT)(JNIEnv *env, jclass cls, jint type, jint param) {}
