/*
 * rtpjava, RTCP side (RFC 3550, section 6): com.pelvivio.rtpjava.RTCPApp, RTCPBye, RTCPSourceDescriptor and RTCPUtil.
 * Each wrapper builds or parses one RTCP packet; parse reads the first packet of the buffer it is given.
 */
#include <string.h>
#include <time.h>
#include <unistd.h>
#include "rtpjava.h"

#define RTCP_SDES 202
#define RTCP_BYE 203
#define RTCP_APP 204
#define MAX_SOURCES 31

typedef struct {
    uint8_t subtype;
    uint32_t ssrc, name;
    uint8_t *payload;
    int payload_len;
} rtcp_app;

typedef struct {
    int count;
    uint32_t ssrc[MAX_SOURCES];
} rtcp_bye;

typedef struct {
    uint8_t type, len;
    uint8_t text[255];
} sdes_item;

typedef struct {
    uint32_t ssrc;
    int count;
    sdes_item *items;
} sdes_entry;

typedef struct {
    int count;
    sdes_entry entries[MAX_SOURCES];
} rtcp_sdes;

/* Seeds the randomisation of the report interval. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    srand48((long)time(NULL) ^ (long)getpid());
    return JNI_VERSION_1_6;
}

/* Checks the common header of a packet of type pt in the first len bytes; returns its length in bytes, or -1. */
static int packet_length(const uint8_t *p, int len, int pt) {
    if (len < 4 || (p[0] >> 6) != 2 || p[1] != pt) return -1;
    int n = (get16(p + 2) + 1) * 4;
    return n < len ? n : len;
}

/* The length of the last parsed buffer, read back by the wrapper's length(). */
static void set_packet_length(JNIEnv *env, jobject obj, int n) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "packetLength", "I");
    (*env)->SetIntField(env, obj, f, n);
}

static void write_header(uint8_t *p, int count, int pt, int bytes) {
    p[0] = 0x80 | (count & 0x1f);
    p[1] = (uint8_t)pt;
    put16(p + 2, (uint16_t)(bytes / 4 - 1));
}

/* APP: V=2, P, subtype, PT=204, length; SSRC; 4-byte name; data padded with zeros to 32 bits. */

JNIEXPORT jlong JNICALL Java_com_pelvivio_rtpjava_RTCPApp_nativeConstructor(JNIEnv *env, jobject obj) {
    return (jlong)(intptr_t)calloc(1, sizeof(rtcp_app));
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPApp_nativeInit(JNIEnv *env, jobject obj, jint subtype) {
    rtcp_app *a = native_handle(env, obj);
    if (a) a->subtype = subtype & 0x1f;
}

JNIEXPORT jbyteArray JNICALL Java_com_pelvivio_rtpjava_RTCPApp_nativeGetPayload(JNIEnv *env, jobject obj) {
    rtcp_app *a = native_handle(env, obj);
    return a ? to_java(env, a->payload, a->payload_len) : NULL;
}

JNIEXPORT jint JNICALL Java_com_pelvivio_rtpjava_RTCPApp_nativeGetSSRC(JNIEnv *env, jobject obj) {
    rtcp_app *a = native_handle(env, obj);
    return a ? (jint)a->ssrc : 0;
}

JNIEXPORT jint JNICALL Java_com_pelvivio_rtpjava_RTCPApp_nativeGetSubtype(JNIEnv *env, jobject obj) {
    rtcp_app *a = native_handle(env, obj);
    return a ? a->subtype : 0;
}

/* The four name bytes as a number, first byte most significant. */
JNIEXPORT jlong JNICALL Java_com_pelvivio_rtpjava_RTCPApp_nativeGetName(JNIEnv *env, jobject obj) {
    rtcp_app *a = native_handle(env, obj);
    return a ? (jlong)a->name : 0;
}

/* Keeps the low four bytes of name, which the wrapper packs most significant first. */
JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPApp_nativeSetName(JNIEnv *env, jobject obj, jlong name) {
    rtcp_app *a = native_handle(env, obj);
    if (a) a->name = (uint32_t)name;
}

static void set_payload(rtcp_app *a, uint8_t *payload, int n) {
    free(a->payload);
    a->payload = payload;
    a->payload_len = n;
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPApp_nativeSetPayload(JNIEnv *env, jobject obj, jbyteArray payload, jint len) {
    rtcp_app *a = native_handle(env, obj);
    int n;
    uint8_t *p = a ? java_bytes(env, payload, len, &n) : NULL;
    if (p) set_payload(a, p, n);
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPApp_nativeSetSSRC(JNIEnv *env, jobject obj, jlong ssrc) {
    rtcp_app *a = native_handle(env, obj);
    if (a) a->ssrc = (uint32_t)ssrc;
}

JNIEXPORT jbyteArray JNICALL Java_com_pelvivio_rtpjava_RTCPApp_nativeSerialize(JNIEnv *env, jobject obj) {
    rtcp_app *a = native_handle(env, obj);
    if (!a) return NULL;
    int bytes = 12 + ((a->payload_len + 3) & ~3);
    uint8_t *p = calloc(1, bytes);
    if (!p) return NULL;
    write_header(p, a->subtype, RTCP_APP, bytes);
    put32(p + 4, a->ssrc);
    put32(p + 8, a->name);
    if (a->payload_len > 0) memcpy(p + 12, a->payload, a->payload_len);
    jbyteArray r = to_java(env, p, bytes);
    free(p);
    return r;
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPApp_nativeParse(JNIEnv *env, jobject obj, jbyteArray buffer, jint len) {
    rtcp_app *a = native_handle(env, obj);
    int n;
    uint8_t *p = a ? java_bytes(env, buffer, len, &n) : NULL;
    int end = p ? packet_length(p, n, RTCP_APP) : -1;
    if (end >= 12) {
        if ((p[0] & 0x20) && end > 12 && p[end - 1] <= end - 12) end -= p[end - 1];
        uint8_t *payload = malloc(end > 12 ? end - 12 : 1);
        if (payload) {
            memcpy(payload, p + 12, end - 12);
            set_payload(a, payload, end - 12);
            a->subtype = p[0] & 0x1f;
            a->ssrc = get32(p + 4);
            a->name = get32(p + 8);
            set_packet_length(env, obj, n);
        }
    }
    free(p);
}

/* BYE: V=2, P, source count, PT=203, length; the SSRCs leaving. A reason, if present, is not kept. */

JNIEXPORT jlong JNICALL Java_com_pelvivio_rtpjava_RTCPBye_nativeConstructor(JNIEnv *env, jobject obj) {
    return (jlong)(intptr_t)calloc(1, sizeof(rtcp_bye));
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPBye_nativeInit(JNIEnv *env, jobject obj) {
    rtcp_bye *b = native_handle(env, obj);
    if (b) b->count = 0;
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPBye_nativeAddSource(JNIEnv *env, jobject obj, jlong ssrc) {
    rtcp_bye *b = native_handle(env, obj);
    if (b && b->count < MAX_SOURCES) b->ssrc[b->count++] = (uint32_t)ssrc;
}

/* Index of ssrc among the sources, or -1. */
JNIEXPORT jint JNICALL Java_com_pelvivio_rtpjava_RTCPBye_nativeFindSource(JNIEnv *env, jobject obj, jlong ssrc) {
    rtcp_bye *b = native_handle(env, obj);
    for (int i = 0; b && i < b->count; i++) if (b->ssrc[i] == (uint32_t)ssrc) return i;
    return -1;
}

JNIEXPORT jbyteArray JNICALL Java_com_pelvivio_rtpjava_RTCPBye_nativeSerialize(JNIEnv *env, jobject obj) {
    rtcp_bye *b = native_handle(env, obj);
    if (!b) return NULL;
    uint8_t p[4 + 4 * MAX_SOURCES];
    int bytes = 4 + 4 * b->count;
    write_header(p, b->count, RTCP_BYE, bytes);
    for (int i = 0; i < b->count; i++) put32(p + 4 + 4 * i, b->ssrc[i]);
    return to_java(env, p, bytes);
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPBye_nativeParse(JNIEnv *env, jobject obj, jbyteArray buffer, jint len) {
    rtcp_bye *b = native_handle(env, obj);
    int n;
    uint8_t *p = b ? java_bytes(env, buffer, len, &n) : NULL;
    int end = p ? packet_length(p, n, RTCP_BYE) : -1;
    int count = end > 0 ? p[0] & 0x1f : 0;
    if (end >= 4 + 4 * count) {
        b->count = count;
        for (int i = 0; i < count; i++) b->ssrc[i] = get32(p + 4 + 4 * i);
        set_packet_length(env, obj, n);
    }
    free(p);
}

/* SDES: V=2, P, source count, PT=202, length; per source a chunk: SSRC, items (type, length, text), END, zero padding. */

static void sdes_clear(rtcp_sdes *s) {
    for (int i = 0; i < s->count; i++) free(s->entries[i].items);
    s->count = 0;
}

static sdes_entry *sdes_find(rtcp_sdes *s, uint32_t ssrc) {
    for (int i = 0; i < s->count; i++) if (s->entries[i].ssrc == ssrc) return &s->entries[i];
    return NULL;
}

static sdes_entry *sdes_add(rtcp_sdes *s, uint32_t ssrc) {
    if (s->count == MAX_SOURCES) return NULL;
    sdes_entry *e = &s->entries[s->count++];
    e->ssrc = ssrc;
    e->count = 0;
    e->items = NULL;
    return e;
}

/* Adds an item to e; a type other than PRIV (8) replaces the item of the same type. */
static void sdes_set(sdes_entry *e, int type, const uint8_t *text, int len) {
    sdes_item *it = NULL;
    for (int i = 0; type != 8 && i < e->count; i++) if (e->items[i].type == type) it = &e->items[i];
    if (!it) {
        sdes_item *items = realloc(e->items, (e->count + 1) * sizeof(sdes_item));
        if (!items) return;
        e->items = items;
        it = &items[e->count++];
    }
    it->type = (uint8_t)type;
    it->len = (uint8_t)(len > 255 ? 255 : len);
    memcpy(it->text, text, it->len);
}

JNIEXPORT jlong JNICALL Java_com_pelvivio_rtpjava_RTCPSourceDescriptor_nativeConstructor(JNIEnv *env, jobject obj) {
    return (jlong)(intptr_t)calloc(1, sizeof(rtcp_sdes));
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPSourceDescriptor_nativeFree(JNIEnv *env, jobject obj) {
    rtcp_sdes *s = native_handle(env, obj);
    if (!s) return;
    sdes_clear(s);
    free(s);
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPSourceDescriptor_nativeInit(JNIEnv *env, jobject obj) {
    rtcp_sdes *s = native_handle(env, obj);
    if (s) sdes_clear(s);
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPSourceDescriptor_nativeAddEntry(JNIEnv *env, jobject obj, jlong ssrc) {
    rtcp_sdes *s = native_handle(env, obj);
    if (s && !sdes_find(s, (uint32_t)ssrc)) sdes_add(s, (uint32_t)ssrc);
}

/* Sets an item on the entry of ssrc (added if missing); a null value sets nothing. Text over 255 bytes is cut. */
JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPSourceDescriptor_nativeSetItem(JNIEnv *env, jobject obj,
        jlong ssrc, jint type, jstring value) {
    rtcp_sdes *s = native_handle(env, obj);
    if (!s || !value || type <= 0 || type > 255) return;
    sdes_entry *e = sdes_find(s, (uint32_t)ssrc);
    if (!e && !(e = sdes_add(s, (uint32_t)ssrc))) return;
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    if (!text) return;
    sdes_set(e, type, (const uint8_t *)text, (int)strlen(text));
    (*env)->ReleaseStringUTFChars(env, value, text);
}

JNIEXPORT jobjectArray JNICALL Java_com_pelvivio_rtpjava_RTCPSourceDescriptor_nativeGetSourceEntries(JNIEnv *env, jobject obj) {
    rtcp_sdes *s = native_handle(env, obj);
    jclass entryClass = (*env)->FindClass(env, "com/pelvivio/rtpjava/RTCPSourceEntry");
    jclass itemClass = (*env)->FindClass(env, "com/pelvivio/rtpjava/RTCPSourceEntryItem");
    if (!s || !entryClass || !itemClass) return NULL;
    jmethodID entryInit = (*env)->GetMethodID(env, entryClass, "<init>", "(J[Lcom/pelvivio/rtpjava/RTCPSourceEntryItem;)V");
    jmethodID itemInit = (*env)->GetMethodID(env, itemClass, "<init>", "(I[B)V");
    jobjectArray entries = (*env)->NewObjectArray(env, s->count, entryClass, NULL);
    for (int i = 0; entries && i < s->count; i++) {
        sdes_entry *e = &s->entries[i];
        jobjectArray items = (*env)->NewObjectArray(env, e->count, itemClass, NULL);
        if (!items) return NULL;
        for (int j = 0; j < e->count; j++) {
            jbyteArray text = to_java(env, e->items[j].text, e->items[j].len);
            jobject item = (*env)->NewObject(env, itemClass, itemInit, (jint)e->items[j].type, text);
            if (!item) return NULL;
            (*env)->SetObjectArrayElement(env, items, j, item);
            (*env)->DeleteLocalRef(env, text);
            (*env)->DeleteLocalRef(env, item);
        }
        jobject entry = (*env)->NewObject(env, entryClass, entryInit, (jlong)e->ssrc, items);
        if (!entry) return NULL;
        (*env)->SetObjectArrayElement(env, entries, i, entry);
        (*env)->DeleteLocalRef(env, items);
        (*env)->DeleteLocalRef(env, entry);
    }
    return entries;
}

JNIEXPORT jbyteArray JNICALL Java_com_pelvivio_rtpjava_RTCPSourceDescriptor_nativeSerialize(JNIEnv *env, jobject obj) {
    rtcp_sdes *s = native_handle(env, obj);
    if (!s) return NULL;
    int bytes = 4;
    for (int i = 0; i < s->count; i++) {
        int chunk = 4 + 1;
        for (int j = 0; j < s->entries[i].count; j++) chunk += 2 + s->entries[i].items[j].len;
        bytes += (chunk + 3) & ~3;
    }
    uint8_t *p = calloc(1, bytes), *q = p + 4;
    if (!p) return NULL;
    write_header(p, s->count, RTCP_SDES, bytes);
    for (int i = 0; i < s->count; i++) {
        uint8_t *chunk = q;
        put32(q, s->entries[i].ssrc);
        q += 4;
        for (int j = 0; j < s->entries[i].count; j++) {
            sdes_item *it = &s->entries[i].items[j];
            q[0] = it->type;
            q[1] = it->len;
            memcpy(q + 2, it->text, it->len);
            q += 2 + it->len;
        }
        q = chunk + ((q - chunk + 1 + 3) & ~3); /* END and padding, already zero */
    }
    jbyteArray r = to_java(env, p, bytes);
    free(p);
    return r;
}

/* Replaces the entries with those of the packet; an item or chunk cut short by the packet's end is dropped. */
JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTCPSourceDescriptor_nativeParse(JNIEnv *env, jobject obj, jbyteArray buffer, jint len) {
    rtcp_sdes *s = native_handle(env, obj);
    int n;
    uint8_t *p = s ? java_bytes(env, buffer, len, &n) : NULL;
    int end = p ? packet_length(p, n, RTCP_SDES) : -1;
    if (end >= 4) {
        sdes_clear(s);
        int count = p[0] & 0x1f, pos = 4;
        for (int i = 0; i < count && pos + 4 <= end; i++) {
            sdes_entry *e = sdes_add(s, get32(p + pos));
            pos += 4;
            while (pos < end && p[pos] != 0) {
                if (pos + 2 > end || pos + 2 + p[pos + 1] > end) { pos = end; break; }
                sdes_set(e, p[pos], p + pos + 2, p[pos + 1]);
                pos += 2 + p[pos + 1];
            }
            pos = (pos + 1 + 3) & ~3;
        }
    }
    free(p);
}

/* RTCPUtil */

/* The packet type of an RTCP packet (version 2, type 192 to 223, as RFC 5761 tells RTCP from RTP), or -1. */
JNIEXPORT jint JNICALL Java_com_pelvivio_rtpjava_RTCPUtil_nativeRtcpType(JNIEnv *env, jclass cls, jbyteArray packet, jint len) {
    int n;
    uint8_t *p = java_bytes(env, packet, len < 2 ? len : 2, &n);
    int type = p && n == 2 && (p[0] >> 6) == 2 && p[1] >= 192 && p[1] <= 223 ? p[1] : -1;
    free(p);
    return type;
}

static int boolean_value(JNIEnv *env, jobject b) {
    if (!b) return 0;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, b), "booleanValue", "()Z");
    return (*env)->CallBooleanMethod(env, b, m);
}

/* The randomised interval in seconds until the next RTCP report (RFC 3550, appendix A.7). */
JNIEXPORT jdouble JNICALL Java_com_pelvivio_rtpjava_RTCPUtil_nativeRtcpInterval(JNIEnv *env, jclass cls,
        jint members, jint senders, jdouble rtcpBw, jobject weSent, jdouble avgRtcpSize, jobject initial) {
    const double RTCP_MIN_TIME = 5.0, RTCP_SENDER_BW_FRACTION = 0.25, COMPENSATION = 2.71828 - 1.5;
    double min_time = boolean_value(env, initial) ? RTCP_MIN_TIME / 2 : RTCP_MIN_TIME;
    int n = members;
    if (senders <= members * RTCP_SENDER_BW_FRACTION) {
        if (boolean_value(env, weSent)) {
            rtcpBw *= RTCP_SENDER_BW_FRACTION;
            n = senders;
        } else {
            rtcpBw *= 1 - RTCP_SENDER_BW_FRACTION;
            n -= senders;
        }
    }
    double t = avgRtcpSize * n / rtcpBw;
    if (t < min_time) t = min_time;
    return t * (drand48() + 0.5) / COMPENSATION;
}
