/*
 * The app's own JNI code: HomeActivity.changeVoice(path, savePath, jsonStr).
 * The third-party audio engine it would apply the avatar's voice effects (jsonStr, the avatar
 * json's "param" block) with is stood in for by an empty library, so the voice is left as it is:
 * the WAV at path is copied to savePath unchanged. Nothing is returned (the Kotlin declaration
 * returns Unit); on failure savePath is left empty or partly written and a message goes to stderr.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_com_vo_erdwsw_home_HomeActivity_changeVoice(JNIEnv *env, jobject thiz, jstring path,
                                                  jstring savePath, jstring jsonStr) {
    const char *in_path = (*env)->GetStringUTFChars(env, path, NULL);
    const char *out_path = (*env)->GetStringUTFChars(env, savePath, NULL);
    FILE *in = fopen(in_path, "rb");
    FILE *out = in != NULL ? fopen(out_path, "wb") : NULL;
    if (in == NULL || out == NULL) {
        fprintf(stderr, "changeVoice: cannot open %s\n", in == NULL ? in_path : out_path);
    } else {
        char buffer[8192];
        size_t n;
        while ((n = fread(buffer, 1, sizeof buffer, in)) > 0) {
            if (fwrite(buffer, 1, n, out) != n) {
                fprintf(stderr, "changeVoice: cannot write %s\n", out_path);
                break;
            }
        }
    }
    if (out != NULL) {
        fclose(out);
    }
    if (in != NULL) {
        fclose(in);
    }
    (*env)->ReleaseStringUTFChars(env, savePath, out_path);
    (*env)->ReleaseStringUTFChars(env, path, in_path);
}
