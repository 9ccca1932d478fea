/*
 * Native side of the JNI wrappers cn.fenvinor.cpplibs.util.HBitmapUtils,
 * cn.fenvinor.cpplibs.image.HScale (libFenvinorCppLibs) and cn.fenvinor.imagelattice.HScale
 * (libScalePictureJni). The build compiles this one file into both libraries.
 *
 * Pixels are read and written through the Java Bitmap methods (getPixels/setPixels), so the
 * code runs wherever the Bitmap has no native pixel buffer to lock. The ints they carry are
 * unpremultiplied ARGB, whatever the bitmap's own config is.
 */
#include <jni.h>
#include <stdlib.h>

/* Reads the size of a Bitmap. Returns 0 on success. */
static int bitmap_size(JNIEnv *env, jobject bitmap, jint *width, jint *height)
{
    jclass cls;
    if (bitmap == NULL) {
        return -1;
    }
    cls = (*env)->GetObjectClass(env, bitmap);
    *width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* Calls getPixels or setPixels(int[] pixels, 0, width, 0, 0, width, height). */
static int bitmap_pixels(JNIEnv *env, jobject bitmap, const char *method, jintArray pixels,
                         jint width, jint height)
{
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID id = (*env)->GetMethodID(env, cls, method, "([IIIIIII)V");
    if (id == NULL) {
        return -1;
    }
    (*env)->CallVoidMethod(env, bitmap, id, pixels, 0, width, 0, 0, width, height);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/*
 * Copies the pixels of a bitmap into a new C array, row after row (stride = width).
 * Returns NULL on failure; *array receives the Java array used for the transfer.
 */
static jint *read_pixels(JNIEnv *env, jobject bitmap, jint width, jint height, jintArray *array)
{
    jint *pixels;
    *array = (*env)->NewIntArray(env, width * height);
    if (*array == NULL || bitmap_pixels(env, bitmap, "getPixels", *array, width, height) != 0) {
        return NULL;
    }
    pixels = malloc(sizeof(jint) * (size_t) (width * height > 0 ? width * height : 1));
    if (pixels != NULL) {
        (*env)->GetIntArrayRegion(env, *array, 0, width * height, pixels);
    }
    return pixels;
}

/* Writes a C array of pixels back into the bitmap through the given Java array. */
static int write_pixels(JNIEnv *env, jobject bitmap, jint width, jint height, jintArray array,
                        const jint *pixels)
{
    (*env)->SetIntArrayRegion(env, array, 0, width * height, pixels);
    return bitmap_pixels(env, bitmap, "setPixels", array, width, height);
}

#define ALPHA(p) (((unsigned int) (p)) >> 24)

/* out[0] = first row holding a pixel whose alpha is not 0, out[1] = last such row. No ink: out
 * stays as the caller gave it. */
JNIEXPORT void JNICALL
Java_cn_fenvinor_cpplibs_util_HBitmapUtils_nCalculateTopAndBottom(JNIEnv *env, jclass clazz,
                                                                  jobject bitmap, jintArray out)
{
    jint width, height, x, y, rows[2] = {-1, -1};
    jintArray array;
    jint *pixels;
    if (bitmap_size(env, bitmap, &width, &height) != 0
        || (pixels = read_pixels(env, bitmap, width, height, &array)) == NULL) {
        return;
    }
    for (y = 0; y < height; y++) {
        for (x = 0; x < width; x++) {
            if (ALPHA(pixels[y * width + x]) != 0) {
                if (rows[0] < 0) {
                    rows[0] = y;
                }
                rows[1] = y;
                break;
            }
        }
    }
    free(pixels);
    if (rows[0] >= 0) {
        (*env)->SetIntArrayRegion(env, out, 0, 2, rows);
    }
}

/* Bounding box of the pixels whose alpha is not 0, as {left, top, right, bottom} with right and
 * bottom exclusive (android.graphics.Rect). No ink: {0, 0, 0, 0}. */
JNIEXPORT void JNICALL
Java_cn_fenvinor_cpplibs_util_HBitmapUtils_nCalculateRealRect(JNIEnv *env, jclass clazz,
                                                              jobject bitmap, jintArray out)
{
    jint width, height, x, y, rect[4] = {0, 0, 0, 0};
    jint left, top = -1, right = -1, bottom = -1;
    jintArray array;
    jint *pixels;
    if (bitmap_size(env, bitmap, &width, &height) != 0
        || (pixels = read_pixels(env, bitmap, width, height, &array)) == NULL) {
        return;
    }
    left = width;
    for (y = 0; y < height; y++) {
        for (x = 0; x < width; x++) {
            if (ALPHA(pixels[y * width + x]) != 0) {
                if (top < 0) {
                    top = y;
                }
                bottom = y;
                if (x < left) {
                    left = x;
                }
                if (x > right) {
                    right = x;
                }
            }
        }
    }
    free(pixels);
    if (top >= 0) {
        rect[0] = left;
        rect[1] = top;
        rect[2] = right + 1;
        rect[3] = bottom + 1;
    }
    (*env)->SetIntArrayRegion(env, out, 0, 4, rect);
}

/*
 * Reduces an ARGB_8888 bitmap in place to what a card shows: colorLevel 0 = red only, 1 = red
 * and green, 2 = RGB; grayLevel = bits per channel (1..8). A channel keeps the level the packer
 * sends (channel / (256 >> grayLevel)), spread back over 0..255. Alpha stays.
 * Returns 0 on success, 1 on a bad level, 2 on another config, 3 when the pixels can't be
 * read or written.
 */
JNIEXPORT jint JNICALL
Java_cn_fenvinor_cpplibs_util_HBitmapUtils_nSetColorLevelAndGrayLevel(JNIEnv *env, jclass clazz,
                                                                      jobject bitmap,
                                                                      jint colorLevel,
                                                                      jint grayLevel)
{
    jclass configClass;
    jobject config, argb8888;
    jint width, height, i, k, max, r, g, b;
    jintArray array;
    jint *pixels;
    if (colorLevel < 0 || colorLevel > 2 || grayLevel < 1 || grayLevel > 8) {
        return 1;
    }
    if (bitmap == NULL) {
        return 3;
    }
    configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    config = (*env)->CallObjectMethod(env, bitmap,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "getConfig",
                                "()Landroid/graphics/Bitmap$Config;"));
    argb8888 = (*env)->GetStaticObjectField(env, configClass,
            (*env)->GetStaticFieldID(env, configClass, "ARGB_8888",
                                     "Landroid/graphics/Bitmap$Config;"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 3;
    }
    if (!(*env)->IsSameObject(env, config, argb8888)) {
        return 2;
    }
    if (bitmap_size(env, bitmap, &width, &height) != 0
        || (pixels = read_pixels(env, bitmap, width, height, &array)) == NULL) {
        (*env)->ExceptionClear(env);
        return 3;
    }
    k = 256 >> grayLevel;
    max = (1 << grayLevel) - 1;
    for (i = 0; i < width * height; i++) {
        unsigned int p = (unsigned int) pixels[i];
        r = (jint) ((p >> 16) & 0xFF) / k * 255 / max;
        g = colorLevel >= 1 ? (jint) ((p >> 8) & 0xFF) / k * 255 / max : 0;
        b = colorLevel == 2 ? (jint) (p & 0xFF) / k * 255 / max : 0;
        pixels[i] = (jint) ((p & 0xFF000000u) | ((unsigned int) r << 16)
                            | ((unsigned int) g << 8) | (unsigned int) b);
    }
    i = write_pixels(env, bitmap, width, height, array, pixels);
    free(pixels);
    if (i != 0) {
        (*env)->ExceptionClear(env);
        return 3;
    }
    return 0;
}

/*
 * Lattice enlargement: each source pixel becomes a times x times block of its colour.
 * args = {times, left, top, right, bottom, format}: dst pixel (x, y) takes source pixel
 * ((left + x) / times, (top + y) / times); where that lies outside the source, it takes the
 * ARGB colour format. times below 1 counts as 1. Returns dst, or NULL with the Java exception
 * pending when a bitmap can't be read or written.
 */
static jobject scale_picture(JNIEnv *env, jobject src, jobject dst, jintArray args)
{
    jint par[6], srcWidth, srcHeight, dstWidth, dstHeight, x, y, sx, sy;
    jintArray srcArray, dstArray;
    jint *srcPixels, *dstPixels;
    if (args == NULL || (*env)->GetArrayLength(env, args) < 6) {
        return NULL;
    }
    (*env)->GetIntArrayRegion(env, args, 0, 6, par);
    if (par[0] < 1) {
        par[0] = 1;
    }
    if (bitmap_size(env, src, &srcWidth, &srcHeight) != 0
        || bitmap_size(env, dst, &dstWidth, &dstHeight) != 0
        || (srcPixels = read_pixels(env, src, srcWidth, srcHeight, &srcArray)) == NULL) {
        return NULL;
    }
    dstArray = (*env)->NewIntArray(env, dstWidth * dstHeight);
    dstPixels = malloc(sizeof(jint) * (size_t) (dstWidth * dstHeight > 0 ? dstWidth * dstHeight : 1));
    if (dstArray == NULL || dstPixels == NULL) {
        free(srcPixels);
        free(dstPixels);
        return NULL;
    }
    for (y = 0; y < dstHeight; y++) {
        sy = (par[2] + y) / par[0];
        for (x = 0; x < dstWidth; x++) {
            sx = (par[1] + x) / par[0];
            dstPixels[y * dstWidth + x] = sx >= 0 && sx < srcWidth && sy >= 0 && sy < srcHeight
                    ? srcPixels[sy * srcWidth + sx] : par[5];
        }
    }
    x = write_pixels(env, dst, dstWidth, dstHeight, dstArray, dstPixels);
    free(srcPixels);
    free(dstPixels);
    return x == 0 ? dst : NULL;
}

JNIEXPORT jobject JNICALL
Java_cn_fenvinor_cpplibs_image_HScale_ScalePicture(JNIEnv *env, jclass clazz, jobject src,
                                                   jobject dst, jintArray args)
{
    return scale_picture(env, src, dst, args);
}

JNIEXPORT jobject JNICALL
Java_cn_fenvinor_imagelattice_HScale_ScalePicture(JNIEnv *env, jclass clazz, jobject src,
                                                  jobject dst, jintArray par)
{
    return scale_picture(env, src, dst, par);
}
