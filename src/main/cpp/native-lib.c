/*
 * The app's own JNI code: HomeActivity.changeVoice(path, savePath, jsonStr).
 * Reads the WAV at path (16-bit PCM after a 44-byte header, as PcmToWavUtil writes it), applies
 * the avatar's voice effects in turn to each channel's samples, and writes a WAV of the same form
 * and length to savePath. jsonStr is the avatar json's "param" block: an array of
 * {"type_name", "type_id", "type_scale_value", "type_param": [{"param_name", "param_id",
 * "param_value"}]}. "pitch" with param_value p gives the voice p times its pitch and keeps its
 * length; a type it does not know leaves the samples as they are. Nothing is returned (the Kotlin
 * declaration returns Unit); when path can't be read, savePath is not written and a message goes
 * to stderr.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HEADER_BYTES 44

static float sample_at(const float *x, long n, long i) {
    return i >= 0 && i < n ? x[i] : 0.0f;
}

/*
 * Pitch by p, same length: WSOLA first shortens the samples to p times their length at the same
 * pitch (frames of 40 ms, each placed within 10 ms of its due position where it best continues the
 * previous one), then reading that at p samples a step stretches them back, lowering (p < 1) or
 * raising the pitch by p.
 */
static void pitch(float *x, long n, int rate, double p) {
    long frame = rate / 25, hop = frame / 2, seek = rate / 100;
    long m = (long) (n * p) + 2, prev = 0;
    float *s = p > 0 && p != 1.0 && hop > 0 ? calloc(m + frame, sizeof(float)) : NULL;
    if (s == NULL) {
        return;
    }
    for (long k = 0; k * hop <= m; k++) {
        long due = (long) (k * hop / p), at = due;
        if (k > 0) {
            double best = -1e300;
            for (long c = due - seek > 0 ? due - seek : 0; c <= due + seek; c++) {
                double dot = 0, energy = 0;
                for (long j = 0; j < hop; j++) {
                    float v = sample_at(x, n, c + j);
                    dot += v * sample_at(x, n, prev + hop + j);
                    energy += v * v;
                }
                double score = energy > 0 ? dot * (dot < 0 ? -dot : dot) / energy : 0;
                if (score > best) {
                    best = score;
                    at = c;
                }
            }
        }
        for (long j = 0; j < frame; j++) {
            float w = j < hop ? (k == 0 ? 1.0f : (float) j / hop) : (float) (frame - j) / hop;
            s[k * hop + j] += w * sample_at(x, n, at + j);
        }
        prev = at;
    }
    for (long i = 0; i < n; i++) {
        double t = i * p;
        long a = (long) t;
        x[i] = (float) (s[a] + (s[a + 1] - s[a]) * (t - a));
    }
    free(s);
}

/* Where the value of "key" starts between from and to, or NULL. */
static const char *value_of(const char *from, const char *to, const char *key) {
    size_t len = strlen(key);
    for (const char *c = from; c + len <= to; c++) {
        if (strncmp(c, key, len) == 0) {
            c += len;
            while (c < to && (*c == ' ' || *c == ':' || *c == '\n' || *c == '\t' || *c == '\r')) {
                c++;
            }
            return c;
        }
    }
    return NULL;
}

/* One effect object, from its '{' to its '}'. */
static void apply_effect(const char *from, const char *to, float *x, long n, int rate) {
    const char *name = value_of(from, to, "\"type_name\"");
    const char *value = value_of(from, to, "\"param_value\"");
    if (name != NULL && strncmp(name, "\"pitch\"", 7) == 0 && value != NULL) {
        pitch(x, n, rate, strtod(value, NULL));
    }
}

/* Each object at the top of the array, in turn; braces inside strings don't count. */
static void apply_effects(const char *json, float *x, long n, int rate) {
    const char *start = json;
    int depth = 0;
    for (const char *c = json; *c; c++) {
        if (*c == '"') {
            for (c++; *c && *c != '"'; c++) {
                if (*c == '\\' && c[1]) {
                    c++;
                }
            }
            if (!*c) {
                break;
            }
        } else if (*c == '{' && depth++ == 0) {
            start = c;
        } else if (*c == '}' && --depth == 0) {
            apply_effect(start, c, x, n, rate);
        }
    }
}

JNIEXPORT void JNICALL
Java_com_vo_erdwsw_home_HomeActivity_changeVoice(JNIEnv *env, jobject thiz, jstring path,
                                                  jstring savePath, jstring jsonStr) {
    const char *in_path = (*env)->GetStringUTFChars(env, path, NULL);
    const char *out_path = (*env)->GetStringUTFChars(env, savePath, NULL);
    const char *json = (*env)->GetStringUTFChars(env, jsonStr, NULL);
    unsigned char header[HEADER_BYTES];
    unsigned char *data = NULL;
    long size = 0;
    FILE *in = fopen(in_path, "rb");
    if (in != NULL && fread(header, 1, HEADER_BYTES, in) == HEADER_BYTES
        && fseek(in, 0, SEEK_END) == 0 && (size = ftell(in) - HEADER_BYTES) >= 0
        && fseek(in, HEADER_BYTES, SEEK_SET) == 0 && (data = malloc(size + 1)) != NULL
        && fread(data, 1, size, in) == (size_t) size) {
        int channels = header[22] | header[23] << 8;
        int rate = header[24] | header[25] << 8 | header[26] << 16 | header[27] << 24;
        long frames = channels > 0 ? size / 2 / channels : 0;
        float *x = malloc((frames + 1) * sizeof(float));
        for (int ch = 0; ch < channels && x != NULL; ch++) {
            for (long i = 0; i < frames; i++) {
                unsigned char *b = data + 2 * (i * channels + ch);
                x[i] = (short) (b[0] | b[1] << 8);
            }
            apply_effects(json, x, frames, rate);
            for (long i = 0; i < frames; i++) {
                float v = x[i] > 32767 ? 32767 : x[i] < -32768 ? -32768 : x[i];
                short out = (short) (v < 0 ? v - 0.5f : v + 0.5f);
                unsigned char *b = data + 2 * (i * channels + ch);
                b[0] = out & 0xFF;
                b[1] = (out >> 8) & 0xFF;
            }
        }
        free(x);
        FILE *out = fopen(out_path, "wb");
        if (out == NULL || fwrite(header, 1, HEADER_BYTES, out) != HEADER_BYTES
            || fwrite(data, 1, size, out) != (size_t) size) {
            fprintf(stderr, "changeVoice: cannot write %s\n", out_path);
        }
        if (out != NULL) {
            fclose(out);
        }
    } else {
        fprintf(stderr, "changeVoice: cannot read %s\n", in_path);
    }
    free(data);
    if (in != NULL) {
        fclose(in);
    }
    (*env)->ReleaseStringUTFChars(env, jsonStr, json);
    (*env)->ReleaseStringUTFChars(env, savePath, out_path);
    (*env)->ReleaseStringUTFChars(env, path, in_path);
}
