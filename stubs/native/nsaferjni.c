/*
 * Replacement for the native library "NSaferJNI" (libNSaferJNI.so) behind com.melvivio.NSaferJNI,
 * which can't be had. Plain C for any gcc (Arm or x86), no outside libraries. It does the work the
 * keypad (com.melvivio.nfilter.CryptoSession and its callers) asks of it:
 *  - N_Encrypt / N_Decrypt, algorithm 4 or 5: one cipher under two ids, because the keypad
 *    encrypts under one and NFilterUtils decrypts under the other. The keypad encrypts each key
 *    press on its own and keeps byte [0] (or byte [i] of a padded string) and decrypts the bytes
 *    it gathered as one string, so the cipher works byte by byte: a secret permutation of the 256
 *    byte values drawn from the key. Decrypt applies the inverse permutation.
 *  - N_Sign, algorithm 7: HMAC-SHA-256.
 *  - N_GenerateKeypair(5, size): a fresh random key of the given size and a 16-byte salt/IV, from
 *    /dev/urandom. N_DeriveKey(5, size, password, salt): PBKDF2-HMAC-SHA-256, 1000 rounds.
 *    Size codes 0, 1, 2 mean 16, 24, 32 bytes.
 *  - Seeded values, all from a SHA-256 counter stream of the seed (same seed, same result):
 *    N_GenRandFromSeed (bytes), N_GenPermutation (a shuffle of 0..count-1), N_GenPadString (two
 *    bytes: a pad length n in [min, max] and the real key's place in it, below n) and
 *    N_GenKeyGapString (the blank keys of a digit keypad whose slots run 0..max: max + 1 - 10
 *    distinct places in [min, max]).
 *  - N_Base64Encode / N_Base64Decode: standard base64 with padding.
 *  - N_GetVersion / N_GetNPermVersion: version strings in the layout NSaferJNI's constructor
 *    parses; N_GetStatusCode: 0, or the error of the last call that failed.
 * A null array argument counts as empty. A failing call returns null (N_GenerateKeypair: two
 * nulls) and sets the status code.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { ST_OK = 0, ST_ALGORITHM = 1001, ST_ARGUMENT = 1002, ST_MEMORY = 1003, ST_RANDOM = 1004, ST_BASE64 = 1005 };
static int status = ST_OK;

/* ---- SHA-256 (FIPS 180-4) ---- */
typedef struct { uint32_t h[8]; uint64_t len; uint8_t buf[64]; size_t n; } sha256_ctx;

static const uint32_t K[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

#define ROR(x, r) (((x) >> (r)) | ((x) << (32 - (r))))

static void sha256_block(sha256_ctx *c, const uint8_t *p) {
    uint32_t w[64], a, b, d, e, f, g, h, cc, t1, t2;
    int i;
    for (i = 0; i < 16; i++)
        w[i] = (uint32_t)p[4 * i] << 24 | (uint32_t)p[4 * i + 1] << 16 | (uint32_t)p[4 * i + 2] << 8 | p[4 * i + 3];
    for (i = 16; i < 64; i++)
        w[i] = w[i - 16] + (ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3)) + w[i - 7]
             + (ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10));
    a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3]; e = c->h[4]; f = c->h[5]; g = c->h[6]; h = c->h[7];
    for (i = 0; i < 64; i++) {
        t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
        t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & cc) ^ (b & cc));
        h = g; g = f; f = e; e = d + t1; d = cc; cc = b; b = a; a = t1 + t2;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d; c->h[4] += e; c->h[5] += f; c->h[6] += g; c->h[7] += h;
}

static void sha256_init(sha256_ctx *c) {
    static const uint32_t iv[8] = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a,
                                   0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
    memcpy(c->h, iv, sizeof iv);
    c->len = 0;
    c->n = 0;
}

static void sha256_update(sha256_ctx *c, const uint8_t *p, size_t len) {
    c->len += len;
    while (len > 0) {
        size_t k = 64 - c->n < len ? 64 - c->n : len;
        memcpy(c->buf + c->n, p, k);
        c->n += k; p += k; len -= k;
        if (c->n == 64) { sha256_block(c, c->buf); c->n = 0; }
    }
}

static void sha256_final(sha256_ctx *c, uint8_t out[32]) {
    uint64_t bits = c->len * 8;
    uint8_t pad = 0x80, zero = 0, lenb[8];
    int i;
    sha256_update(c, &pad, 1);
    while (c->n != 56) sha256_update(c, &zero, 1);
    for (i = 0; i < 8; i++) lenb[i] = (uint8_t)(bits >> (56 - 8 * i));
    sha256_update(c, lenb, 8);
    for (i = 0; i < 32; i++) out[i] = (uint8_t)(c->h[i / 4] >> (24 - 8 * (i % 4)));
}

/* ---- HMAC-SHA-256 (RFC 2104) and PBKDF2 (RFC 8018) ---- */
static void hmac_sha256(const uint8_t *key, size_t klen, const uint8_t *m1, size_t l1,
                        const uint8_t *m2, size_t l2, uint8_t out[32]) {
    uint8_t k[64], pad[64], inner[32];
    sha256_ctx c;
    int i;
    memset(k, 0, sizeof k);
    if (klen > 64) { sha256_init(&c); sha256_update(&c, key, klen); sha256_final(&c, k); }
    else if (klen > 0) memcpy(k, key, klen);
    for (i = 0; i < 64; i++) pad[i] = k[i] ^ 0x36;
    sha256_init(&c); sha256_update(&c, pad, 64); sha256_update(&c, m1, l1); sha256_update(&c, m2, l2);
    sha256_final(&c, inner);
    for (i = 0; i < 64; i++) pad[i] = k[i] ^ 0x5c;
    sha256_init(&c); sha256_update(&c, pad, 64); sha256_update(&c, inner, 32); sha256_final(&c, out);
}

static void pbkdf2_sha256(const uint8_t *pw, size_t pwlen, const uint8_t *salt, size_t slen,
                          int rounds, uint8_t *out, size_t outlen) {
    uint32_t block;
    for (block = 1; outlen > 0; block++) {
        uint8_t ctr[4] = {(uint8_t)(block >> 24), (uint8_t)(block >> 16), (uint8_t)(block >> 8), (uint8_t)block};
        uint8_t u[32], t[32];
        size_t k = outlen < 32 ? outlen : 32;
        int r, i;
        hmac_sha256(pw, pwlen, salt, slen, ctr, 4, u);
        memcpy(t, u, 32);
        for (r = 1; r < rounds; r++) {
            hmac_sha256(pw, pwlen, u, 32, NULL, 0, u);
            for (i = 0; i < 32; i++) t[i] ^= u[i];
        }
        memcpy(out, t, k);
        out += k; outlen -= k;
    }
}

/* ---- seeded stream: SHA-256(label || seed || counter), block after block ---- */
typedef struct { const uint8_t *seed; size_t slen; uint8_t label; uint32_t ctr; uint8_t buf[32]; int pos; } stream;

static void stream_init(stream *s, uint8_t label, const uint8_t *seed, size_t slen) {
    s->seed = seed; s->slen = slen; s->label = label; s->ctr = 0; s->pos = 32;
}

static uint8_t stream_byte(stream *s) {
    if (s->pos == 32) {
        uint8_t ctr[4] = {(uint8_t)(s->ctr >> 24), (uint8_t)(s->ctr >> 16), (uint8_t)(s->ctr >> 8), (uint8_t)s->ctr};
        sha256_ctx c;
        sha256_init(&c); sha256_update(&c, &s->label, 1); sha256_update(&c, s->seed, s->slen);
        sha256_update(&c, ctr, 4); sha256_final(&c, s->buf);
        s->ctr++; s->pos = 0;
    }
    return s->buf[s->pos++];
}

/* uniform value in [0, n), n in 1..65536, by rejection */
static unsigned stream_below(stream *s, unsigned n) {
    unsigned limit = 65536u - 65536u % n, v;
    do { v = (unsigned)stream_byte(s) << 8 | stream_byte(s); } while (v >= limit);
    return v % n;
}

/* Fisher-Yates shuffle of 0..n-1 */
static void shuffle(stream *s, uint8_t *p, unsigned n) {
    unsigned i, j;
    uint8_t t;
    for (i = 0; i < n; i++) p[i] = (uint8_t)i;
    for (i = n; i > 1; i--) {
        j = stream_below(s, i);
        t = p[i - 1]; p[i - 1] = p[j]; p[j] = t;
    }
}

/* ---- JNI helpers ---- */
typedef struct { jbyte *p; jsize n; } bytes;

static bytes get_bytes(JNIEnv *env, jbyteArray a) {
    bytes b = {NULL, 0};
    if (a != NULL) {
        b.n = (*env)->GetArrayLength(env, a);
        b.p = (*env)->GetByteArrayElements(env, a, NULL);
    }
    return b;
}

static void release_bytes(JNIEnv *env, jbyteArray a, bytes b) {
    if (a != NULL && b.p != NULL) (*env)->ReleaseByteArrayElements(env, a, b.p, JNI_ABORT);
}

static jbyteArray new_bytes(JNIEnv *env, const uint8_t *p, size_t n) {
    jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
    if (a == NULL) { status = ST_MEMORY; return NULL; }
    if (n > 0) (*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)p);
    status = ST_OK;
    return a;
}

static jbyteArray fail(int code) {
    status = code;
    return NULL;
}

static size_t key_size(jint code) {
    return code == 0 ? 16 : code == 1 ? 24 : code == 2 ? 32 : 0;
}

#define U8(b) ((const uint8_t *)(b).p)

/* ---- natives ---- */
static jbyteArray byte_cipher(JNIEnv *env, jint alg, jbyteArray key, jbyteArray data, int decrypt) {
    uint8_t perm[256], table[256], *out;
    bytes k, d;
    stream s;
    jbyteArray r;
    jsize i;
    if (alg != 4 && alg != 5) return fail(ST_ALGORITHM);
    k = get_bytes(env, key);
    stream_init(&s, 'C', U8(k), (size_t)k.n);
    shuffle(&s, perm, 256);
    release_bytes(env, key, k);
    for (i = 0; i < 256; i++) {
        if (decrypt) table[perm[i]] = (uint8_t)i;
        else table[i] = perm[i];
    }
    d = get_bytes(env, data);
    out = malloc(d.n > 0 ? (size_t)d.n : 1);
    if (out == NULL) { release_bytes(env, data, d); return fail(ST_MEMORY); }
    for (i = 0; i < d.n; i++) out[i] = table[U8(d)[i]];
    release_bytes(env, data, d);
    r = new_bytes(env, out, (size_t)d.n);
    free(out);
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1Encrypt(JNIEnv *env, jobject self, jint alg, jbyteArray key, jbyteArray data) {
    return byte_cipher(env, alg, key, data, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1Decrypt(JNIEnv *env, jobject self, jint alg, jbyteArray key, jbyteArray data) {
    return byte_cipher(env, alg, key, data, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1Sign(JNIEnv *env, jobject self, jint alg, jbyteArray key, jbyteArray msg) {
    uint8_t mac[32];
    bytes k, m;
    if (alg != 7) return fail(ST_ALGORITHM);
    k = get_bytes(env, key);
    m = get_bytes(env, msg);
    hmac_sha256(U8(k), (size_t)k.n, U8(m), (size_t)m.n, NULL, 0, mac);
    release_bytes(env, key, k);
    release_bytes(env, msg, m);
    return new_bytes(env, mac, 32);
}

JNIEXPORT jobjectArray JNICALL Java_com_melvivio_NSaferJNI_N_1GenerateKeypair(JNIEnv *env, jobject self, jint mode, jint size) {
    uint8_t buf[32 + 16];
    size_t n = key_size(size);
    jclass cls = (*env)->FindClass(env, "[B");
    jobjectArray pair;
    FILE *f;
    if (cls == NULL) return NULL;
    pair = (*env)->NewObjectArray(env, 2, cls, NULL);
    if (pair == NULL) { status = ST_MEMORY; return NULL; }
    if (mode != 5 || n == 0) { status = mode != 5 ? ST_ALGORITHM : ST_ARGUMENT; return pair; }
    f = fopen("/dev/urandom", "rb");
    if (f == NULL || fread(buf, 1, n + 16, f) != n + 16) {
        if (f != NULL) fclose(f);
        status = ST_RANDOM;
        return pair;
    }
    fclose(f);
    (*env)->SetObjectArrayElement(env, pair, 0, new_bytes(env, buf, n));
    (*env)->SetObjectArrayElement(env, pair, 1, new_bytes(env, buf + n, 16));
    return pair;
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1DeriveKey(JNIEnv *env, jobject self, jint alg, jint size, jbyteArray password, jbyteArray salt) {
    uint8_t out[32];
    size_t n = key_size(size);
    bytes p, s;
    if (alg != 5) return fail(ST_ALGORITHM);
    if (n == 0) return fail(ST_ARGUMENT);
    p = get_bytes(env, password);
    s = get_bytes(env, salt);
    pbkdf2_sha256(U8(p), (size_t)p.n, U8(s), (size_t)s.n, 1000, out, n);
    release_bytes(env, password, p);
    release_bytes(env, salt, s);
    return new_bytes(env, out, n);
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1GenRandFromSeed(JNIEnv *env, jobject self, jbyteArray seed, jint length) {
    uint8_t *out;
    bytes sd;
    stream s;
    jbyteArray r;
    jint i;
    if (length < 0) return fail(ST_ARGUMENT);
    out = malloc(length > 0 ? (size_t)length : 1);
    if (out == NULL) return fail(ST_MEMORY);
    sd = get_bytes(env, seed);
    stream_init(&s, 'R', U8(sd), (size_t)sd.n);
    for (i = 0; i < length; i++) out[i] = stream_byte(&s);
    release_bytes(env, seed, sd);
    r = new_bytes(env, out, (size_t)length);
    free(out);
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1GenPermutation(JNIEnv *env, jobject self, jbyteArray seed, jint count) {
    uint8_t perm[256];
    bytes sd;
    stream s;
    if (count < 0 || count > 256) return fail(ST_ARGUMENT);
    sd = get_bytes(env, seed);
    stream_init(&s, 'P', U8(sd), (size_t)sd.n);
    shuffle(&s, perm, (unsigned)count);
    release_bytes(env, seed, sd);
    return new_bytes(env, perm, (size_t)count);
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1GenPadString(JNIEnv *env, jobject self, jbyteArray seed, jint min, jint max) {
    uint8_t out[2];
    bytes sd;
    stream s;
    if (min < 1 || max < min || max > 255) return fail(ST_ARGUMENT);
    sd = get_bytes(env, seed);
    stream_init(&s, 'D', U8(sd), (size_t)sd.n);
    out[0] = (uint8_t)(min + (jint)stream_below(&s, (unsigned)(max - min + 1)));
    out[1] = (uint8_t)stream_below(&s, out[0]);
    release_bytes(env, seed, sd);
    return new_bytes(env, out, 2);
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1GenKeyGapString(JNIEnv *env, jobject self, jbyteArray seed, jint min, jint max) {
    uint8_t perm[256], out[256];
    bytes sd;
    stream s;
    jint gaps = max + 1 - 10, i;
    if (min < 0 || max > 255 || gaps < 1 || gaps > max - min + 1) return fail(ST_ARGUMENT);
    sd = get_bytes(env, seed);
    stream_init(&s, 'G', U8(sd), (size_t)sd.n);
    shuffle(&s, perm, (unsigned)(max - min + 1));
    release_bytes(env, seed, sd);
    for (i = 0; i < gaps; i++) out[i] = (uint8_t)(min + perm[i]);
    return new_bytes(env, out, (size_t)gaps);
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

JNIEXPORT jstring JNICALL Java_com_melvivio_NSaferJNI_N_1Base64Encode(JNIEnv *env, jobject self, jbyteArray data) {
    bytes d = get_bytes(env, data);
    char *out = malloc((size_t)(d.n + 2) / 3 * 4 + 1), *o = out;
    jsize i;
    jstring r;
    if (out == NULL) { release_bytes(env, data, d); status = ST_MEMORY; return NULL; }
    for (i = 0; i < d.n; i += 3) {
        uint32_t v = (uint32_t)U8(d)[i] << 16;
        if (i + 1 < d.n) v |= (uint32_t)U8(d)[i + 1] << 8;
        if (i + 2 < d.n) v |= U8(d)[i + 2];
        *o++ = B64[v >> 18 & 63];
        *o++ = B64[v >> 12 & 63];
        *o++ = i + 1 < d.n ? B64[v >> 6 & 63] : '=';
        *o++ = i + 2 < d.n ? B64[v & 63] : '=';
    }
    *o = 0;
    release_bytes(env, data, d);
    r = (*env)->NewStringUTF(env, out);
    free(out);
    status = r == NULL ? ST_MEMORY : ST_OK;
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1Base64Decode(JNIEnv *env, jobject self, jstring text) {
    const char *in, *p, *q;
    uint8_t *out;
    size_t n = 0;
    uint32_t acc = 0;
    int bits = 0;
    jbyteArray r = NULL;
    if (text == NULL) return fail(ST_ARGUMENT);
    in = (*env)->GetStringUTFChars(env, text, NULL);
    if (in == NULL) return fail(ST_MEMORY);
    out = malloc(strlen(in) / 4 * 3 + 3);
    if (out == NULL) { (*env)->ReleaseStringUTFChars(env, text, in); return fail(ST_MEMORY); }
    for (p = in; *p && *p != '='; p++) {
        if (*p == ' ' || *p == '\n' || *p == '\r' || *p == '\t') continue;
        q = strchr(B64, *p);
        if (q == NULL) break;
        acc = acc << 6 | (uint32_t)(q - B64);
        bits += 6;
        if (bits >= 8) { bits -= 8; out[n++] = (uint8_t)(acc >> bits); }
    }
    while (*p == '=' || *p == ' ' || *p == '\n' || *p == '\r' || *p == '\t') p++;
    if (*p == 0 && bits < 6) r = new_bytes(env, out, n);
    else status = ST_BASE64;
    free(out);
    (*env)->ReleaseStringUTFChars(env, text, in);
    return r;
}

/* NSaferJNI() reads the major digit at [18], the minor at [20, 22) and the micro at [23], and
   for versions 1.9 and later an NPerm version of at least 1.3 with its digits at [14] and [16]. */
JNIEXPORT jstring JNICALL Java_com_melvivio_NSaferJNI_N_1GetVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "NSaferJNI version 1.10.0");
}

JNIEXPORT jstring JNICALL Java_com_melvivio_NSaferJNI_N_1GetNPermVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "NPerm version 1.3.0");
}

JNIEXPORT jint JNICALL Java_com_melvivio_NSaferJNI_N_1GetStatusCode(JNIEnv *env, jobject self) {
    return status;
}
