/*
 * Stand-in for the native libcs library that com.galletro.auth.codec.LibCS loads
 * (bin/libcs.dll under the binpathx folder, else under $DLC). It is not that library:
 * it holds LibCS's eight native methods alone, with a simple keyed cipher of its own,
 * so that the ae1, ae2 and ode codecs can run where the real library cannot be had.
 *
 * The exchange: the challenge (32 bytes) gives an auth code, the auth code gives an
 * access code that the library accepts until it is released. A value encodes as
 * prefix + "::" + the UTF-8 text XORed with a key stream derived from the prefix's
 * algorithm and key id, written as hex ('h') or base64 ('b').
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define CODE_SIZE 32
#define PREFIX_SIZE 5
#define MAX_ISSUED 1024

#define PREFIX_EXCEPTION "com/galletro/auth/codec/PrefixException"
#define INIT_EXCEPTION "com/galletro/auth/codec/EncryptionInitException"
#define ACCESS_EXCEPTION "com/galletro/auth/codec/EncryptionAccessException"
#define DATA_EXCEPTION "com/galletro/auth/codec/EncryptionDataException"

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
static const char HEX[] = "0123456789abcdef";

/* The access codes issued and not yet released; the oldest is overwritten when full. */
static unsigned char issued[MAX_ISSUED][CODE_SIZE];
static int issuedUsed[MAX_ISSUED];
static int issuedNext = 0;
static uint64_t issuedCount = 0;
static pthread_mutex_t issuedLock = PTHREAD_MUTEX_INITIALIZER;

static void throwNew(JNIEnv *env, const char *className, const char *msg) {
    jclass cls = (*env)->FindClass(env, className);
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, msg);
    }
}

static uint64_t splitmix(uint64_t *state) {
    uint64_t z = (*state += 0x9e3779b97f4a7c15ULL);
    z = (z ^ (z >> 30)) * 0xbf58476d1ce4e5b9ULL;
    z = (z ^ (z >> 27)) * 0x94d049bb133111ebULL;
    return z ^ (z >> 31);
}

/* FNV-1a over a label and some bytes, giving the seed of a key stream. */
static uint64_t seedOf(const char *label, const unsigned char *data, size_t len) {
    uint64_t h = 0xcbf29ce484222325ULL;
    for (; *label; label++) {
        h = (h ^ (unsigned char) *label) * 0x100000001b3ULL;
    }
    for (size_t i = 0; i < len; i++) {
        h = (h ^ data[i]) * 0x100000001b3ULL;
    }
    return h;
}

static void derive(const char *label, const unsigned char *data, size_t len, unsigned char *out) {
    uint64_t state = seedOf(label, data, len);
    for (int i = 0; i < CODE_SIZE; i += 8) {
        uint64_t v = splitmix(&state);
        memcpy(out + i, &v, 8);
    }
}

/* Copies a 32-byte array in, or throws the given exception and returns 0. */
static int getCode(JNIEnv *env, jbyteArray array, unsigned char *out, const char *exception) {
    if (array == NULL || (*env)->GetArrayLength(env, array) != CODE_SIZE) {
        throwNew(env, exception, "libcs: a 32-byte code is required");
        return 0;
    }
    (*env)->GetByteArrayRegion(env, array, 0, CODE_SIZE, (jbyte *) out);
    return 1;
}

static jbyteArray newCode(JNIEnv *env, const unsigned char *code) {
    jbyteArray result = (*env)->NewByteArray(env, CODE_SIZE);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, CODE_SIZE, (const jbyte *) code);
    }
    return result;
}

/* The slot of an issued access code, or -1. The caller holds issuedLock. */
static int findIssued(const unsigned char *code) {
    for (int i = 0; i < MAX_ISSUED; i++) {
        if (issuedUsed[i] && memcmp(issued[i], code, CODE_SIZE) == 0) {
            return i;
        }
    }
    return -1;
}

/* Throws EncryptionAccessException and returns 0 unless the access code was issued. */
static int checkAccess(JNIEnv *env, jbyteArray accessCode) {
    unsigned char code[CODE_SIZE];
    if (!getCode(env, accessCode, code, ACCESS_EXCEPTION)) {
        return 0;
    }
    pthread_mutex_lock(&issuedLock);
    int found = findIssued(code) >= 0;
    pthread_mutex_unlock(&issuedLock);
    if (!found) {
        throwNew(env, ACCESS_EXCEPTION, "libcs: the access code was not issued by this library");
    }
    return found;
}

/* Checks a prefix against the algorithms, encodings and key ids that the codecs list. */
static int checkPrefix(JNIEnv *env, const char *prefix, size_t len) {
    int ok = 0;
    if (len == PREFIX_SIZE) {
        char letter = prefix[3];
        char key = prefix[4];
        if (strncmp(prefix, "ae1", 3) == 0 || strncmp(prefix, "ae2", 3) == 0) {
            ok = (letter == 'b' || letter == 'h') && key >= '1' && key <= '9';
        } else if (strncmp(prefix, "ode", 3) == 0) {
            ok = letter == 'b' && key == '0';
        }
    }
    if (!ok) {
        throwNew(env, PREFIX_EXCEPTION, "libcs: illegal prefix");
    }
    return ok;
}

/* XORs the bytes with the key stream of the prefix's algorithm and key id. */
static void crypt(const char *prefix, unsigned char *data, size_t len) {
    char keyName[5] = { prefix[0], prefix[1], prefix[2], prefix[4], 0 };
    uint64_t state = seedOf("libcs-stand-in-key", (const unsigned char *) keyName, 4);
    uint64_t block = 0;
    for (size_t i = 0; i < len; i++) {
        if (i % 8 == 0) {
            block = splitmix(&state);
        }
        data[i] ^= (unsigned char) (block >> (8 * (i % 8)));
    }
}

/* String.getBytes("UTF-8") and new String(bytes, "UTF-8") through the JVM. */
static jbyteArray toUtf8(JNIEnv *env, jstring s) {
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring fromUtf8(JNIEnv *env, const unsigned char *data, size_t len) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) len, (const jbyte *) data);
    return (jstring) (*env)->NewObject(env, cls, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* Returns a malloc'ed "prefix::value" for the clear text, or NULL with an exception thrown. */
static char *encodeText(JNIEnv *env, const char *prefix, jstring clear) {
    if (clear == NULL) {
        throwNew(env, DATA_EXCEPTION, "libcs: no clear text");
        return NULL;
    }
    jbyteArray utf8 = toUtf8(env, clear);
    if (utf8 == NULL) {
        return NULL;
    }
    size_t len = (size_t) (*env)->GetArrayLength(env, utf8);
    unsigned char *data = malloc(len + 1);
    char *out = malloc(PREFIX_SIZE + 2 + 2 * len + 5);
    (*env)->GetByteArrayRegion(env, utf8, 0, (jsize) len, (jbyte *) data);
    crypt(prefix, data, len);
    memcpy(out, prefix, PREFIX_SIZE);
    memcpy(out + PREFIX_SIZE, "::", 2);
    char *p = out + PREFIX_SIZE + 2;
    if (prefix[3] == 'h') {
        for (size_t i = 0; i < len; i++) {
            *p++ = HEX[data[i] >> 4];
            *p++ = HEX[data[i] & 15];
        }
    } else {
        for (size_t i = 0; i < len; i += 3) {
            uint32_t v = (uint32_t) data[i] << 16;
            if (i + 1 < len) v |= (uint32_t) data[i + 1] << 8;
            if (i + 2 < len) v |= data[i + 2];
            *p++ = B64[(v >> 18) & 63];
            *p++ = B64[(v >> 12) & 63];
            *p++ = (i + 1 < len) ? B64[(v >> 6) & 63] : '=';
            *p++ = (i + 2 < len) ? B64[v & 63] : '=';
        }
    }
    *p = 0;
    free(data);
    return out;
}

static int hexValue(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

static int b64Value(char c) {
    const char *at = (c != 0) ? strchr(B64, c) : NULL;
    return (at != NULL) ? (int) (at - B64) : -1;
}

/* Reads the hex or base64 value into data; returns its length, or -1 where it is malformed. */
static long decodeValueText(char encoding, const char *text, size_t len, unsigned char *data) {
    size_t n = 0;
    if (encoding == 'h') {
        if (len % 2 != 0) return -1;
        for (size_t i = 0; i < len; i += 2) {
            int hi = hexValue(text[i]), lo = hexValue(text[i + 1]);
            if (hi < 0 || lo < 0) return -1;
            data[n++] = (unsigned char) (hi << 4 | lo);
        }
        return (long) n;
    }
    if (len % 4 != 0) return -1;
    for (size_t i = 0; i < len; i += 4) {
        int last = (i + 4 == len);
        int pad = (last && text[i + 3] == '=') + (last && text[i + 2] == '=' && text[i + 3] == '=');
        int v[4];
        for (int k = 0; k < 4; k++) {
            v[k] = (k >= 4 - pad) ? 0 : b64Value(text[i + k]);
            if (v[k] < 0) return -1;
        }
        uint32_t bits = (uint32_t) (v[0] << 18 | v[1] << 12 | v[2] << 6 | v[3]);
        data[n++] = (unsigned char) (bits >> 16);
        if (pad < 2) data[n++] = (unsigned char) (bits >> 8);
        if (pad < 1) data[n++] = (unsigned char) bits;
    }
    return (long) n;
}

JNIEXPORT jint JNICALL Java_com_galletro_auth_codec_LibCS_libcsInitialize(
        JNIEnv *env, jobject self, jstring installPath, jint loggingLevel, jstring logFilePath, jlong controlFlags) {
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_galletro_auth_codec_LibCS_libcsChallenge(
        JNIEnv *env, jobject self, jbyteArray challenge) {
    unsigned char in[CODE_SIZE], out[CODE_SIZE];
    if (!getCode(env, challenge, in, INIT_EXCEPTION)) {
        return NULL;
    }
    derive("libcs-auth", in, CODE_SIZE, out);
    return newCode(env, out);
}

JNIEXPORT jbyteArray JNICALL Java_com_galletro_auth_codec_LibCS_libcsAuthorize(
        JNIEnv *env, jobject self, jbyteArray authCode) {
    unsigned char in[CODE_SIZE + 8], out[CODE_SIZE];
    if (!getCode(env, authCode, in, ACCESS_EXCEPTION)) {
        return NULL;
    }
    pthread_mutex_lock(&issuedLock);
    issuedCount++;
    memcpy(in + CODE_SIZE, &issuedCount, 8);
    derive("libcs-access", in, sizeof in, out);
    memcpy(issued[issuedNext], out, CODE_SIZE);
    issuedUsed[issuedNext] = 1;
    issuedNext = (issuedNext + 1) % MAX_ISSUED;
    pthread_mutex_unlock(&issuedLock);
    return newCode(env, out);
}

JNIEXPORT jstring JNICALL Java_com_galletro_auth_codec_LibCS_libcsEncode(
        JNIEnv *env, jobject self, jbyteArray accessCode, jstring prefix, jstring clear) {
    if (!checkAccess(env, accessCode)) {
        return NULL;
    }
    if (prefix == NULL) {
        throwNew(env, PREFIX_EXCEPTION, "libcs: no prefix");
        return NULL;
    }
    const char *p = (*env)->GetStringUTFChars(env, prefix, NULL);
    jstring result = NULL;
    if (checkPrefix(env, p, strlen(p))) {
        char *text = encodeText(env, p, clear);
        if (text != NULL) {
            result = (*env)->NewStringUTF(env, text);
            free(text);
        }
    }
    (*env)->ReleaseStringUTFChars(env, prefix, p);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_galletro_auth_codec_LibCS_libcsDecode(
        JNIEnv *env, jobject self, jbyteArray accessCode, jstring cipher) {
    if (!checkAccess(env, accessCode)) {
        return NULL;
    }
    if (cipher == NULL) {
        throwNew(env, DATA_EXCEPTION, "libcs: no cipher text");
        return NULL;
    }
    const char *text = (*env)->GetStringUTFChars(env, cipher, NULL);
    size_t len = strlen(text);
    jstring result = NULL;
    if (len < PREFIX_SIZE + 2 || strncmp(text + PREFIX_SIZE, "::", 2) != 0) {
        throwNew(env, PREFIX_EXCEPTION, "libcs: the value has no prefix");
    } else if (checkPrefix(env, text, PREFIX_SIZE)) {
        const char *value = text + PREFIX_SIZE + 2;
        unsigned char *data = malloc(len + 1);
        long n = decodeValueText(text[3], value, strlen(value), data);
        if (n < 0) {
            throwNew(env, DATA_EXCEPTION, "libcs: malformed cipher text");
        } else {
            crypt(text, data, (size_t) n);
            result = fromUtf8(env, data, (size_t) n);
        }
        free(data);
    }
    (*env)->ReleaseStringUTFChars(env, cipher, text);
    return result;
}

JNIEXPORT jint JNICALL Java_com_galletro_auth_codec_LibCS_libcsVerify(
        JNIEnv *env, jobject self, jbyteArray accessCode, jstring clear, jstring cipher) {
    if (!checkAccess(env, accessCode)) {
        return 1;
    }
    if (cipher == NULL) {
        throwNew(env, DATA_EXCEPTION, "libcs: no cipher text");
        return 1;
    }
    const char *text = (*env)->GetStringUTFChars(env, cipher, NULL);
    size_t len = strlen(text);
    jint result = 1; /* 0, the success code, when the clear text encodes to the cipher text */
    if (checkPrefix(env, text, len < PREFIX_SIZE ? len : PREFIX_SIZE)) {
        char *encoded = encodeText(env, text, clear);
        if (encoded != NULL) {
            result = strcmp(encoded, text) == 0 ? 0 : 1;
            free(encoded);
        }
    }
    (*env)->ReleaseStringUTFChars(env, cipher, text);
    return result;
}

JNIEXPORT jint JNICALL Java_com_galletro_auth_codec_LibCS_libcsRelease(
        JNIEnv *env, jobject self, jbyteArray accessCode) {
    unsigned char code[CODE_SIZE];
    if (accessCode != NULL && (*env)->GetArrayLength(env, accessCode) == CODE_SIZE) {
        (*env)->GetByteArrayRegion(env, accessCode, 0, CODE_SIZE, (jbyte *) code);
        pthread_mutex_lock(&issuedLock);
        int slot = findIssued(code);
        if (slot >= 0) {
            issuedUsed[slot] = 0;
        }
        pthread_mutex_unlock(&issuedLock);
    }
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_galletro_auth_codec_LibCS_libcsGetErrorString(
        JNIEnv *env, jobject self, jint errCode) {
    return (*env)->NewStringUTF(env, errCode == 0 ? "success" : "libcs error");
}
