/* Shared by the rtpjava sources: the Java wrappers keep the address of their native object in "nativeHandle". */
#ifndef RTPJAVA_H
#define RTPJAVA_H
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static inline void *native_handle(JNIEnv *env, jobject obj) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "nativeHandle", "J");
    return (void *)(intptr_t)(*env)->GetLongField(env, obj, f);
}

static inline uint16_t get16(const uint8_t *p) { return (uint16_t)(p[0] << 8 | p[1]); }
static inline uint32_t get32(const uint8_t *p) { return (uint32_t)p[0] << 24 | (uint32_t)p[1] << 16 | (uint32_t)p[2] << 8 | p[3]; }
static inline void put16(uint8_t *p, uint16_t v) { p[0] = v >> 8; p[1] = v & 0xff; }
static inline void put32(uint8_t *p, uint32_t v) { p[0] = v >> 24; p[1] = (v >> 16) & 0xff; p[2] = (v >> 8) & 0xff; p[3] = v & 0xff; }

/* Copies a Java byte array (up to len bytes) into a new buffer; *n gets the count copied. */
static inline uint8_t *java_bytes(JNIEnv *env, jbyteArray a, jint len, int *n) {
    int have = a ? (*env)->GetArrayLength(env, a) : 0;
    *n = len < 0 ? 0 : (len < have ? len : have);
    uint8_t *b = malloc(*n > 0 ? *n : 1);
    if (b && *n > 0) (*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *)b);
    return b;
}

static inline jbyteArray to_java(JNIEnv *env, const uint8_t *b, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a && n > 0) (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)b);
    return a;
}

#endif
