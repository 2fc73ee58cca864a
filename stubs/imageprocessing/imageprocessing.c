/*
 * Stand-in for the app's native photo-effect library "imageprocessing" (libimageprocessing.so),
 * which the first commit does not hold: a small working replacement, written from what
 * LomoFilterActivity passes to processImage(bitmap, overlay1, overlay2, overlay3, effect).
 *
 * bitmap is a mutable ARGB_8888 copy of the photo (or of its button thumbnail), filtered in
 * place. The overlays are the effect's texture pictures scaled to the screen, so they are
 * sampled in proportion to the photo's size; any of them may be null (the caller has none for
 * that effect), and the effect then runs without that layer. effect is the button order:
 * 0 经典, 1 复古, 2 LOMO, 3 黑白, 4 印象, 5 海洋, 6 回忆, 7 寂寞, 8 年代, 9 英伦, 10 红光, 11 负片,
 * 12 清新, 13 沉寂; anything else leaves the picture as it is (14 is the original).
 *
 * Every effect is computed here from the source pixels and the overlays. The pixels are read and
 * written through Bitmap.getPixels/setPixels, so any Bitmap implementation serves.
 * Built by the Maven build with the machine's gcc and the JDK's headers (pom.xml).
 */
#include <jni.h>
#include <stdlib.h>

typedef struct {
	jint w, h;
	jint *px;
} Image;

/* Reads the pixels of bmp; img->px stays NULL for a null bitmap or on a Java exception. */
static void readImage(JNIEnv *env, jobject bmp, Image *img)
{
	img->w = img->h = 0;
	img->px = NULL;
	if (bmp == NULL) {
		return;
	}
	jclass c = (*env)->GetObjectClass(env, bmp);
	jint w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
	jint h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
	if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0) {
		return;
	}
	jintArray arr = (*env)->NewIntArray(env, w * h);
	if (arr == NULL) {
		return;
	}
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"),
			arr, 0, w, 0, 0, w, h);
	if (!(*env)->ExceptionCheck(env)) {
		img->px = malloc(sizeof(jint) * (size_t) w * h);
		if (img->px != NULL) {
			(*env)->GetIntArrayRegion(env, arr, 0, w * h, img->px);
			img->w = w;
			img->h = h;
		}
	}
	(*env)->DeleteLocalRef(env, arr);
	(*env)->DeleteLocalRef(env, c);
}

static void writeImage(JNIEnv *env, jobject bmp, const Image *img)
{
	jint n = img->w * img->h;
	jintArray arr = (*env)->NewIntArray(env, n);
	if (arr == NULL) {
		return;
	}
	(*env)->SetIntArrayRegion(env, arr, 0, n, img->px);
	jclass c = (*env)->GetObjectClass(env, bmp);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"),
			arr, 0, img->w, 0, 0, img->w, img->h);
	(*env)->DeleteLocalRef(env, arr);
	(*env)->DeleteLocalRef(env, c);
}

static int clamp(int v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

static int lum(const int *c)
{
	return (77 * c[0] + 150 * c[1] + 29 * c[2]) >> 8;
}

/* Blend modes, one channel: a is the photo, b the overlay, both 0..255. */
static int multiply(int a, int b)
{
	return a * b / 255;
}

static int screen(int a, int b)
{
	return 255 - (255 - a) * (255 - b) / 255;
}

static int overlay(int a, int b)
{
	return a < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255;
}

static int softLight(int a, int b)
{
	return ((255 - 2 * b) * a / 255 * a + 2 * b * a) / 255;
}

/* Lays the overlay's pixel over (x, y) of a w x h photo, weighted by its alpha and strength/255. */
static void layer(int *c, const Image *o, int x, int y, int w, int h, int (*mode)(int, int),
		int strength)
{
	if (o->px == NULL) {
		return;
	}
	jint p = o->px[(y * o->h / h) * o->w + x * o->w / w];
	int a = ((p >> 24) & 255) * strength / 255;
	int b[3] = { (p >> 16) & 255, (p >> 8) & 255, p & 255 };
	for (int i = 0; i < 3; i++) {
		c[i] = clamp(c[i] + (mode(c[i], b[i]) - c[i]) * a / 255);
	}
}

/* s in 256ths: 0 is grey, 256 unchanged, above 256 more colourful. */
static void saturation(int *c, int s)
{
	int l = lum(c);
	for (int i = 0; i < 3; i++) {
		c[i] = clamp(l + (c[i] - l) * s / 256);
	}
}

/* k in 256ths, around middle grey. */
static void contrast(int *c, int k)
{
	for (int i = 0; i < 3; i++) {
		c[i] = clamp(128 + (c[i] - 128) * k / 256);
	}
}

static void tint(int *c, int r, int g, int b)
{
	c[0] = clamp(c[0] + r);
	c[1] = clamp(c[1] + g);
	c[2] = clamp(c[2] + b);
}

/* Mixes in a sepia tone of the pixel's own brightness; amount in 256ths. */
static void sepia(int *c, int amount)
{
	int l = lum(c);
	int s[3] = { clamp(l + 40), clamp(l + 18), clamp(l - 22) };
	for (int i = 0; i < 3; i++) {
		c[i] = c[i] + (s[i] - c[i]) * amount / 256;
	}
}

/* Squared distance from the centre: 0 there, 256 at the middle of an edge, 512 in a corner. */
static int radius2(int x, int y, int w, int h)
{
	int dx = (2 * x + 1 - w) * 256 / w;
	int dy = (2 * y + 1 - h) * 256 / h;
	return (dx * dx + dy * dy) / 256;
}

/* Darkens towards the corners; strength in 256ths of full black at the corners. */
static void vignette(int *c, int r2, int strength)
{
	int f = 256 - r2 * strength / 512;
	for (int i = 0; i < 3; i++) {
		c[i] = clamp(c[i] * f / 256);
	}
}

static void effect(int e, int *c, int x, int y, int w, int h, const Image *o1,
		const Image *o2, const Image *o3)
{
	int r2 = radius2(x, y, w, h);
	switch (e) {
	case 0: /* 经典: crisper and more colourful, the texture laid over */
		contrast(c, 310);
		saturation(c, 300);
		layer(c, o1, x, y, w, h, overlay, 255);
		break;
	case 1: /* 复古: faded sepia under a soft texture */
		sepia(c, 160);
		contrast(c, 230);
		layer(c, o1, x, y, w, h, softLight, 255);
		vignette(c, r2, 60);
		break;
	case 2: /* LOMO: saturated, hard, dark corners */
		saturation(c, 384);
		contrast(c, 330);
		vignette(c, r2, 200);
		break;
	case 3: /* 黑白 */
		saturation(c, 0);
		contrast(c, 300);
		break;
	case 4: /* 印象: colours gathered into a few bands */
		saturation(c, 340);
		for (int i = 0; i < 3; i++) {
			c[i] = clamp((c[i] + (c[i] / 43) * 51 + 25) / 2);
		}
		break;
	case 5: /* 海洋: blue-green cast, the water texture laid over */
		c[0] = c[0] * 200 / 256;
		tint(c, 0, 6, 30);
		layer(c, o1, x, y, w, h, overlay, 200);
		break;
	case 6: /* 回忆: pale and warm, raised blacks, multiplied texture */
		saturation(c, 110);
		tint(c, 20, 6, -18);
		for (int i = 0; i < 3; i++) {
			c[i] = 30 + c[i] * 215 / 255;
		}
		layer(c, o1, x, y, w, h, multiply, 255);
		break;
	case 7: /* 寂寞: cool and nearly grey, soft texture, dim corners */
		saturation(c, 80);
		tint(c, -10, 0, 16);
		layer(c, o1, x, y, w, h, softLight, 255);
		vignette(c, r2, 90);
		break;
	case 8: /* 年代: a little sepia, multiplied with the loft texture */
		sepia(c, 100);
		contrast(c, 280);
		layer(c, o1, x, y, w, h, multiply, 255);
		break;
	case 9: /* 英伦: muted, green-grey, ink texture */
		saturation(c, 170);
		tint(c, -6, 8, 4);
		contrast(c, 290);
		layer(c, o1, x, y, w, h, overlay, 255);
		break;
	case 10: /* 红光: red glow from the centre, light and shade layers */
		c[0] = clamp(c[0] * 300 / 256 + 16);
		c[0] = clamp(c[0] + (512 - r2) * 40 / 512);
		layer(c, o1, x, y, w, h, screen, 255);
		layer(c, o2, x, y, w, h, multiply, 255);
		break;
	case 11: /* 负片 */
		for (int i = 0; i < 3; i++) {
			c[i] = 255 - c[i];
		}
		break;
	case 12: /* 清新: light, soft, a touch of green and blue */
		for (int i = 0; i < 3; i++) {
			c[i] = c[i] + (255 - c[i]) / 4;
		}
		contrast(c, 220);
		tint(c, -4, 8, 10);
		layer(c, o1, x, y, w, h, screen, 255);
		layer(c, o2, x, y, w, h, softLight, 255);
		break;
	case 13: /* 沉寂: almost colourless and dark, three layers */
		saturation(c, 50);
		for (int i = 0; i < 3; i++) {
			c[i] = c[i] * 215 / 256;
		}
		tint(c, 0, 0, 8);
		layer(c, o1, x, y, w, h, multiply, 255);
		layer(c, o2, x, y, w, h, overlay, 255);
		layer(c, o3, x, y, w, h, screen, 128);
		break;
	default:
		break;
	}
}

JNIEXPORT void JNICALL Java_com_quabemex_lomofilter_LomoFilterActivity_processImage(
		JNIEnv *env, jobject thiz, jobject bitmap, jobject overlay1, jobject overlay2,
		jobject overlay3, jint filterEffect)
{
	(void) thiz;
	Image img, o1, o2, o3;
	readImage(env, bitmap, &img);
	readImage(env, overlay1, &o1);
	readImage(env, overlay2, &o2);
	readImage(env, overlay3, &o3);
	if (img.px != NULL && !(*env)->ExceptionCheck(env)) {
		for (int y = 0; y < img.h; y++) {
			for (int x = 0; x < img.w; x++) {
				jint p = img.px[y * img.w + x];
				int c[3] = { (p >> 16) & 255, (p >> 8) & 255, p & 255 };
				effect(filterEffect, c, x, y, img.w, img.h, &o1, &o2, &o3);
				img.px[y * img.w + x] = (p & (jint) 0xff000000) | (c[0] << 16) | (c[1] << 8) | c[2];
			}
		}
		writeImage(env, bitmap, &img);
	}
	free(img.px);
	free(o1.px);
	free(o2.px);
	free(o3.px);
}
