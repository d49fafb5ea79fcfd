/*
 * rtpjava, RTP side (RFC 3550, section 5.1): com.pelvivio.rtpjava.RTPHeader and RTPPacket.
 * A header holds version 2, payload type, marker, sequence number, timestamp, SSRC, CSRC list and an optional
 * header extension (profile word, then 32-bit words).
 */
#include <string.h>
#include "rtpjava.h"

#define MAX_CSRC 15

typedef struct {
    uint8_t pt, marker, cc, x;
    uint16_t seq, xprofile, xlen;
    uint32_t ts, ssrc, csrc[MAX_CSRC];
    uint32_t *xdata;
} rtp_header;

typedef struct {
    rtp_header hdr;
    uint8_t *payload;
    int payload_len;
} rtp_packet;

static int header_size(const rtp_header *h) {
    return 12 + 4 * h->cc + (h->x ? 4 + 4 * h->xlen : 0);
}

static void clear_ext(rtp_header *h) {
    free(h->xdata);
    h->xdata = NULL;
    h->x = 0;
    h->xlen = 0;
}

/* Reads a header from the first len bytes of p; returns its size, or -1 (h unchanged) if they hold none. */
static int parse_header(rtp_header *h, const uint8_t *p, int len) {
    if (len < 12 || (p[0] >> 6) != 2) return -1;
    int cc = p[0] & 0x0f, x = (p[0] >> 4) & 1, size = 12 + 4 * cc, xlen = 0;
    if (x) {
        if (len < size + 4) return -1;
        xlen = get16(p + size + 2);
        size += 4 + 4 * xlen;
    }
    if (len < size) return -1;
    uint32_t *xdata = NULL;
    if (x && xlen > 0) {
        if (!(xdata = malloc(4 * (size_t)xlen))) return -1;
        for (int i = 0; i < xlen; i++) xdata[i] = get32(p + 12 + 4 * cc + 4 + 4 * i);
    }
    clear_ext(h);
    h->marker = p[1] >> 7;
    h->pt = p[1] & 0x7f;
    h->seq = get16(p + 2);
    h->ts = get32(p + 4);
    h->ssrc = get32(p + 8);
    h->cc = cc;
    for (int i = 0; i < cc; i++) h->csrc[i] = get32(p + 12 + 4 * i);
    h->x = x;
    if (x) {
        h->xprofile = get16(p + 12 + 4 * cc);
        h->xlen = xlen;
        h->xdata = xdata;
    }
    return size;
}

static void write_header(const rtp_header *h, uint8_t *p) {
    p[0] = 0x80 | (h->x << 4) | h->cc;
    p[1] = (h->marker << 7) | (h->pt & 0x7f);
    put16(p + 2, h->seq);
    put32(p + 4, h->ts);
    put32(p + 8, h->ssrc);
    uint8_t *q = p + 12;
    for (int i = 0; i < h->cc; i++, q += 4) put32(q, h->csrc[i]);
    if (h->x) {
        put16(q, h->xprofile);
        put16(q + 2, h->xlen);
        for (int i = 0; i < h->xlen; i++) put32(q + 4 + 4 * i, h->xdata[i]);
    }
}

JNIEXPORT jlong JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeConstructor(JNIEnv *env, jobject obj) {
    return (jlong)(intptr_t)calloc(1, sizeof(rtp_header));
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeFree(JNIEnv *env, jobject obj) {
    rtp_header *h = native_handle(env, obj);
    if (!h) return;
    clear_ext(h);
    free(h);
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeInit(JNIEnv *env, jobject obj,
        jint pt, jlong ssrc, jint seq, jlong ts) {
    rtp_header *h = native_handle(env, obj);
    if (!h) return;
    clear_ext(h);
    memset(h, 0, sizeof(*h));
    h->pt = pt & 0x7f;
    h->ssrc = (uint32_t)ssrc;
    h->seq = (uint16_t)seq;
    h->ts = (uint32_t)ts;
}

/*
 * Sets the header extension: profile word xtype, then two 32-bit words. The radio code passes the accessor id and the
 * transmission key as the two words, which tag every packet of one transmission. Returns 0.
 */
JNIEXPORT jint JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeSetExt(JNIEnv *env, jobject obj,
        jint xtype, jint word1, jint word2) {
    rtp_header *h = native_handle(env, obj);
    if (!h) return -1;
    uint32_t *d = malloc(2 * sizeof(uint32_t));
    if (!d) return -1;
    clear_ext(h);
    d[0] = (uint32_t)word1;
    d[1] = (uint32_t)word2;
    h->x = 1;
    h->xprofile = (uint16_t)xtype;
    h->xlen = 2;
    h->xdata = d;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeSize(JNIEnv *env, jobject obj) {
    rtp_header *h = native_handle(env, obj);
    if (!h) return 0;
    return header_size(h);
}

JNIEXPORT jlong JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeGetSeq(JNIEnv *env, jobject obj) {
    rtp_header *h = native_handle(env, obj);
    if (!h) return 0;
    return h->seq;
}

JNIEXPORT jlong JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeGetSSrc(JNIEnv *env, jobject obj) {
    rtp_header *h = native_handle(env, obj);
    if (!h) return 0;
    return h->ssrc;
}

/* Index of ssrc in the CSRC list, or -1. */
JNIEXPORT jint JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeFindCrc(JNIEnv *env, jobject obj, jlong ssrc) {
    rtp_header *h = native_handle(env, obj);
    if (!h) return -1;
    for (int i = 0; i < h->cc; i++) if (h->csrc[i] == (uint32_t)ssrc) return i;
    return -1;
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeIncrementSequence(JNIEnv *env, jobject obj, jint incr) {
    rtp_header *h = native_handle(env, obj);
    if (!h) return;
    h->seq = (uint16_t)(h->seq + incr);
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeIncrementTimestamp(JNIEnv *env, jobject obj, jint incr) {
    rtp_header *h = native_handle(env, obj);
    if (!h) return;
    h->ts += (uint32_t)incr;
}

JNIEXPORT void JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeClearExt(JNIEnv *env, jobject obj) {
    rtp_header *h = native_handle(env, obj);
    if (!h) return;
    clear_ext(h);
}

JNIEXPORT jbyteArray JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeSerialize(JNIEnv *env, jobject obj) {
    rtp_header *h = native_handle(env, obj);
    if (!h) return NULL;
    int n = header_size(h);
    uint8_t *p = malloc(n);
    if (!p) return NULL;
    write_header(h, p);
    jbyteArray a = to_java(env, p, n);
    free(p);
    return a;
}

/* Parses the header at the start of data, reading at most len bytes; returns the header size, or -1. */
JNIEXPORT jint JNICALL Java_com_pelvivio_rtpjava_RTPHeader_nativeParse(JNIEnv *env, jobject obj, jbyteArray data, jint len) {
    rtp_header *h = native_handle(env, obj);
    if (!h) return -1;
    int n;
    uint8_t *p = java_bytes(env, data, len, &n);
    int r = p ? parse_header(h, p, n) : -1;
    free(p);
    return r;
}

/* A packet from data[offset..]: its header and the payload after it (less any padding); 0 if no header is there. */
JNIEXPORT jlong JNICALL Java_com_pelvivio_rtpjava_RTPPacket_nativeConstructor(JNIEnv *env, jobject obj, jbyteArray data, jint offset) {
    int have = data ? (*env)->GetArrayLength(env, data) : 0, n;
    if (offset < 0 || offset > have) return 0;
    uint8_t *all = java_bytes(env, data, have, &n), *p = all + offset;
    n -= offset;
    rtp_packet *pk = all ? calloc(1, sizeof(rtp_packet)) : NULL;
    int size = pk ? parse_header(&pk->hdr, p, n) : -1;
    if (size >= 0) {
        int end = n;
        if ((p[0] & 0x20) && n > size && p[n - 1] <= n - size) end -= p[n - 1];
        pk->payload_len = end - size;
        pk->payload = malloc(pk->payload_len > 0 ? pk->payload_len : 1);
        if (pk->payload) memcpy(pk->payload, p + size, pk->payload_len);
    }
    if (size < 0 || !pk->payload) {
        if (pk) clear_ext(&pk->hdr);
        free(pk);
        pk = NULL;
    }
    free(all);
    return (jlong)(intptr_t)pk;
}
