/*
 * easyopus: the JNI side of com.pelvivio.nyota.opus.OpusCodec, a thin layer over libopus.
 * PCM is 16-bit little-endian, interleaved, as Android's AudioRecord and AudioTrack use it.
 * The second argument of encode and decode is the frame size in samples per channel
 * (960 = 20 ms at 48 kHz), as OpusEncoderDecoder passes it.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <opus/opus.h>

#define MAX_PACKET 4000

typedef struct {
    OpusEncoder *enc;
    OpusDecoder *dec;
    int channels;
} codec;

static jfieldID handle_field(JNIEnv *env, jobject obj) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "nativeHandle", "J");
}

static codec *get(JNIEnv *env, jobject obj) {
    return (codec *)(intptr_t)(*env)->GetLongField(env, obj, handle_field(env, obj));
}

static void close_codec(codec *c) {
    if (c->enc) opus_encoder_destroy(c->enc);
    if (c->dec) opus_decoder_destroy(c->dec);
    c->enc = NULL;
    c->dec = NULL;
}

JNIEXPORT jlong JNICALL Java_com_pelvivio_nyota_opus_OpusCodec_nativeConstructor(JNIEnv *env, jobject obj) {
    return (jlong)(intptr_t)calloc(1, sizeof(codec));
}

JNIEXPORT void JNICALL Java_com_pelvivio_nyota_opus_OpusCodec_nativeInit(JNIEnv *env, jobject obj,
        jint sampleRate, jint numChannels, jint application) {
    codec *c = get(env, obj);
    int err = OPUS_OK;
    if (!c) return;
    close_codec(c);
    c->channels = numChannels;
    c->enc = opus_encoder_create(sampleRate, numChannels, application, &err);
    if (err == OPUS_OK) c->dec = opus_decoder_create(sampleRate, numChannels, &err);
    if (err != OPUS_OK) {
        close_codec(c);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), opus_strerror(err));
    }
}

/* Frees the codec; the handle is cleared so later calls do nothing. */
JNIEXPORT void JNICALL Java_com_pelvivio_nyota_opus_OpusCodec_nativeRelease(JNIEnv *env, jobject obj) {
    codec *c = get(env, obj);
    if (!c) return;
    close_codec(c);
    free(c);
    (*env)->SetLongField(env, obj, handle_field(env, obj), 0);
}

JNIEXPORT void JNICALL Java_com_pelvivio_nyota_opus_OpusCodec_nativeSetEncoderBitrate(JNIEnv *env, jobject obj, jint bitRate) {
    codec *c = get(env, obj);
    if (c && c->enc) opus_encoder_ctl(c->enc, OPUS_SET_BITRATE(bitRate));
}

JNIEXPORT void JNICALL Java_com_pelvivio_nyota_opus_OpusCodec_nativeSetEncoderComplexity(JNIEnv *env, jobject obj, jint complexity) {
    codec *c = get(env, obj);
    if (c && c->enc) opus_encoder_ctl(c->enc, OPUS_SET_COMPLEXITY(complexity));
}

/* Encodes one frame of frameSize samples per channel from the start of raw; null if raw is too short or encoding fails. */
JNIEXPORT jbyteArray JNICALL Java_com_pelvivio_nyota_opus_OpusCodec_nativeEncode(JNIEnv *env, jobject obj,
        jbyteArray raw, jint frameSize) {
    codec *c = get(env, obj);
    jbyteArray result = NULL;
    if (!c || !c->enc || !raw || frameSize <= 0) return NULL;
    int samples = frameSize * c->channels;
    if ((*env)->GetArrayLength(env, raw) < samples * 2) return NULL;
    uint8_t *bytes = malloc((size_t)samples * 2);
    opus_int16 *pcm = malloc((size_t)samples * sizeof(opus_int16));
    unsigned char out[MAX_PACKET];
    if (bytes && pcm) {
        (*env)->GetByteArrayRegion(env, raw, 0, samples * 2, (jbyte *)bytes);
        for (int i = 0; i < samples; i++) pcm[i] = (opus_int16)(bytes[2 * i] | (bytes[2 * i + 1] << 8));
        int n = opus_encode(c->enc, pcm, frameSize, out, MAX_PACKET);
        if (n >= 0) {
            result = (*env)->NewByteArray(env, n);
            if (result) (*env)->SetByteArrayRegion(env, result, 0, n, (const jbyte *)out);
        }
    }
    free(bytes);
    free(pcm);
    return result;
}

/*
 * Decodes the whole of encoded into at most frameSize samples per channel. A packet that does not decode gives an
 * empty array, so a bad datagram plays as nothing instead of failing the receive path.
 */
JNIEXPORT jbyteArray JNICALL Java_com_pelvivio_nyota_opus_OpusCodec_nativeDecode(JNIEnv *env, jobject obj,
        jbyteArray encoded, jint frameSize) {
    codec *c = get(env, obj);
    if (!c || !c->dec || frameSize <= 0) return NULL;
    int len = encoded ? (*env)->GetArrayLength(env, encoded) : 0;
    unsigned char *data = malloc(len > 0 ? len : 1);
    opus_int16 *pcm = malloc((size_t)frameSize * c->channels * sizeof(opus_int16));
    int n = -1;
    if (data && pcm) {
        if (len > 0) (*env)->GetByteArrayRegion(env, encoded, 0, len, (jbyte *)data);
        n = opus_decode(c->dec, len > 0 ? data : NULL, len, pcm, frameSize, 0);
    }
    int bytes = n > 0 ? n * c->channels * 2 : 0;
    uint8_t *out = malloc(bytes > 0 ? bytes : 1);
    jbyteArray result = out ? (*env)->NewByteArray(env, bytes) : NULL;
    if (result && bytes > 0) {
        for (int i = 0; i < n * c->channels; i++) {
            out[2 * i] = (uint8_t)(pcm[i] & 0xff);
            out[2 * i + 1] = (uint8_t)((pcm[i] >> 8) & 0xff);
        }
        (*env)->SetByteArrayRegion(env, result, 0, bytes, (const jbyte *)out);
    }
    free(out);
    free(data);
    free(pcm);
    return result;
}
