/*
 * libbspatch: applies a bsdiff patch (BSDIFF40) for PatchUtils.patch.
 * Patch layout: "BSDIFF40", the control block's compressed length, the diff block's compressed
 * length and the new file's length (8-byte sign-magnitude little-endian each), then the three
 * bzip2-compressed blocks: control triples (add, copy, seek), diff bytes and extra bytes.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static long long offtin(const unsigned char *buf) {
    long long y = buf[7] & 0x7F;
    int i;
    for (i = 6; i >= 0; i--) {
        y = y * 256 + buf[i];
    }
    return (buf[7] & 0x80) ? -y : y;
}

static unsigned char *read_file(const char *path, long long *size) {
    FILE *f = fopen(path, "rb");
    unsigned char *data;
    if (f == NULL) {
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    *size = ftell(f);
    fseek(f, 0, SEEK_SET);
    data = malloc(*size + 1);
    if (data == NULL || fread(data, 1, *size, f) != (size_t) *size) {
        free(data);
        data = NULL;
    }
    fclose(f);
    return data;
}

/* Decompresses one bzip2 block of the patch into a buffer of its own. */
static unsigned char *unbzip(const unsigned char *src, long long len, long long *out_len) {
    unsigned int cap = 1 << 16;
    unsigned char *out = NULL;
    int rc;
    if (len < 0 || len > 0x7FFFFFFF) {
        return NULL;
    }
    for (;;) {
        unsigned int dest_len = cap;
        out = realloc(out, cap);
        if (out == NULL) {
            return NULL;
        }
        rc = BZ2_bzBuffToBuffDecompress((char *) out, &dest_len, (char *) src, (unsigned int) len, 0, 0);
        if (rc == BZ_OK) {
            *out_len = dest_len;
            return out;
        }
        if (rc != BZ_OUTBUFF_FULL || cap >= 0x40000000u) {
            free(out);
            return NULL;
        }
        cap *= 2;
    }
}

static int bspatch(const char *old_path, const char *new_path, const char *patch_path) {
    long long old_size, patch_size, ctrl_len, diff_len, extra_len, new_size;
    long long ctrl_size = 0, diff_size = 0, extra_size = 0;
    long long old_pos = 0, new_pos = 0, ctrl_pos = 0, diff_pos = 0, extra_pos = 0, i;
    unsigned char *old = NULL, *patch = NULL, *ctrl = NULL, *diff = NULL, *extra = NULL, *out = NULL;
    int result = -1;
    FILE *f;

    patch = read_file(patch_path, &patch_size);
    old = read_file(old_path, &old_size);
    if (patch == NULL || old == NULL || patch_size < 32 || memcmp(patch, "BSDIFF40", 8) != 0) {
        goto done;
    }
    ctrl_len = offtin(patch + 8);
    diff_len = offtin(patch + 16);
    new_size = offtin(patch + 24);
    extra_len = patch_size - 32 - ctrl_len - diff_len;
    if (ctrl_len < 0 || diff_len < 0 || new_size < 0 || extra_len < 0) {
        goto done;
    }
    ctrl = unbzip(patch + 32, ctrl_len, &ctrl_size);
    diff = unbzip(patch + 32 + ctrl_len, diff_len, &diff_size);
    extra = unbzip(patch + 32 + ctrl_len + diff_len, extra_len, &extra_size);
    out = malloc(new_size + 1);
    if (ctrl == NULL || diff == NULL || extra == NULL || out == NULL) {
        goto done;
    }

    while (new_pos < new_size) {
        long long add, copy, seek;
        if (ctrl_pos + 24 > ctrl_size) {
            goto done;
        }
        add = offtin(ctrl + ctrl_pos);
        copy = offtin(ctrl + ctrl_pos + 8);
        seek = offtin(ctrl + ctrl_pos + 16);
        ctrl_pos += 24;

        /* add: diff bytes plus the old file's bytes at old_pos */
        if (add < 0 || new_pos + add > new_size || diff_pos + add > diff_size) {
            goto done;
        }
        for (i = 0; i < add; i++) {
            unsigned char o = (old_pos + i >= 0 && old_pos + i < old_size) ? old[old_pos + i] : 0;
            out[new_pos + i] = (unsigned char) (diff[diff_pos + i] + o);
        }
        diff_pos += add;
        new_pos += add;
        old_pos += add;

        /* copy: bytes from the extra block */
        if (copy < 0 || new_pos + copy > new_size || extra_pos + copy > extra_size) {
            goto done;
        }
        memcpy(out + new_pos, extra + extra_pos, copy);
        extra_pos += copy;
        new_pos += copy;
        old_pos += seek;
    }

    f = fopen(new_path, "wb");
    if (f != NULL) {
        if (fwrite(out, 1, new_size, f) == (size_t) new_size && fclose(f) == 0) {
            result = 0;
        } else {
            fclose(f);
        }
    }

done:
    free(old);
    free(patch);
    free(ctrl);
    free(diff);
    free(extra);
    free(out);
    return result;
}

JNIEXPORT jint JNICALL Java_com_ralvetec_hotdog_utils_PatchUtils_patch(JNIEnv *env, jclass clazz,
        jstring old_path, jstring new_path, jstring patch_path) {
    const char *old_str = (*env)->GetStringUTFChars(env, old_path, NULL);
    const char *new_str = (*env)->GetStringUTFChars(env, new_path, NULL);
    const char *patch_str = (*env)->GetStringUTFChars(env, patch_path, NULL);
    int result = bspatch(old_str, new_str, patch_str);
    (*env)->ReleaseStringUTFChars(env, old_path, old_str);
    (*env)->ReleaseStringUTFChars(env, new_path, new_str);
    (*env)->ReleaseStringUTFChars(env, patch_path, patch_str);
    return result;
}
