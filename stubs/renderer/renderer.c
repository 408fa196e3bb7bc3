/*
 * A plain stand-in of the native renderer "pangearenderer": each layer's peer stores the property values
 * it is given and answers them back; it loads no data and draws nothing.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jfloat Opacity, ParticlesTailLength;
    jint ZoomOffset;
    jlong Time, TimeProductOne, TimeProductTwo;
    jdouble FrameTime;
    jboolean EnableDraping, DrawGrid, Hidden, EnablePlaceholders, EnableTweening, ExtendedMaximum, ExtendedMinimum,
        DrawLines, DrawSprites;
    jobject BoundingBox, ZoomRange, TimeArray; /* global references */
} Peer;

/* The peer in the layer's `ptr` (an AtomicLong); with take, also sets `ptr` to 0. */
static Peer *peer(JNIEnv *e, jobject o, int take) {
    jobject a = (*e)->GetObjectField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "ptr",
        "Ljava/util/concurrent/atomic/AtomicLong;"));
    jfieldID v = (*e)->GetFieldID(e, (*e)->GetObjectClass(e, a), "value", "J");
    Peer *p = (Peer *)(intptr_t)(*e)->GetLongField(e, a, v);
    if (take) (*e)->SetLongField(e, a, v, 0);
    return p;
}

static jobject same(JNIEnv *e, jobject v) { return v; }

static jobject copy(JNIEnv *e, jobject a) {
    if (!a) return NULL;
    jsize n = (*e)->GetArrayLength(e, a);
    jlongArray c = (*e)->NewLongArray(e, n);
    jlong *x = (*e)->GetLongArrayElements(e, a, NULL);
    (*e)->SetLongArrayRegion(e, c, 0, n, x);
    (*e)->ReleaseLongArrayElements(e, a, x, JNI_ABORT);
    return c;
}

static jlong newPeer(void) { return (jlong)(intptr_t)calloc(1, sizeof(Peer)); }

static void release(JNIEnv *e, jobject o) {
    Peer *p = peer(e, o, 1);
    if (!p) return;
    (*e)->DeleteGlobalRef(e, p->BoundingBox);
    (*e)->DeleteGlobalRef(e, p->ZoomRange);
    (*e)->DeleteGlobalRef(e, p->TimeArray);
    free(p);
}

#define FN(C, n) JNICALL Java_com_weather_pangea_renderer_##C##_##n
#define NOP(C, n, ...) JNIEXPORT void FN(C, n)(JNIEnv *e, jobject o, ##__VA_ARGS__) {}
#define PROP(C, T, N) \
    JNIEXPORT T FN(C, get##N)(JNIEnv *e, jobject o) { return peer(e, o, 0)->N; } \
    JNIEXPORT void FN(C, set##N)(JNIEnv *e, jobject o, T v) { peer(e, o, 0)->N = v; }
/* An object property, kept as a global reference to F(v); the getter answers F of it. */
#define OBJ(C, N, F) \
    JNIEXPORT jobject FN(C, get##N)(JNIEnv *e, jobject o) { return F(e, peer(e, o, 0)->N); } \
    JNIEXPORT void FN(C, set##N)(JNIEnv *e, jobject o, jobject v) { \
        Peer *p = peer(e, o, 0); \
        (*e)->DeleteGlobalRef(e, p->N); \
        p->N = (*e)->NewGlobalRef(e, F(e, v)); \
    }

/* What all three layers have. */
#define LAYER(C) \
    PROP(C, jfloat, Opacity) PROP(C, jint, ZoomOffset) PROP(C, jlong, Time) PROP(C, jboolean, Hidden) \
    PROP(C, jboolean, ExtendedMaximum) PROP(C, jboolean, ExtendedMinimum) OBJ(C, ZoomRange, same) \
    JNIEXPORT void FN(C, close)(JNIEnv *e, jobject o) { release(e, o); } \
    NOP(C, initialize) NOP(C, deinitialize) NOP(C, contextLost) NOP(C, render, jobject params) \
    NOP(C, purgeTextureCache) NOP(C, cancelPendingTileRequests) NOP(C, clearAllTiles) \
    NOP(C, setPalette, jobject p) NOP(C, setPaletteBuilder, jobject b) NOP(C, setPaletteBuilderArray, jobject b, jobject r) \
    NOP(C, setPaletteInterpolation, jobject i) NOP(C, setProductInterpolation, jobject a, jobject b) \
    NOP(C, setPrecision, jint n) NOP(C, setDataInterpolation, jobject i) NOP(C, setDataFilter, jobject f) \
    NOP(C, clearDataFilter) NOP(C, setFadeInMinMax, jdouble a, jdouble b, jboolean z) \
    NOP(C, setFadeOutMinMax, jdouble a, jdouble b, jboolean z)

/* What both grid tile layers have besides. */
#define GRID(C) \
    LAYER(C) OBJ(C, BoundingBox, same) PROP(C, jboolean, EnableDraping) PROP(C, jboolean, DrawGrid) \
    PROP(C, jboolean, EnablePlaceholders) NOP(C, renderToTile, jobject t) \
    JNIEXPORT jobject FN(C, getValue)(JNIEnv *e, jobject o, jdouble lat, jdouble lon) { return NULL; } \
    JNIEXPORT jobject FN(C, prerender)(JNIEnv *e, jobject o, jobject params) { \
        jclass c = (*e)->FindClass(e, "com/mapbox/maps/CustomLayerRenderConfiguration"); \
        return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V")); \
    }

GRID(GridTileLayer)
PROP(GridTileLayer, jdouble, FrameTime)
PROP(GridTileLayer, jboolean, EnableTweening)
OBJ(GridTileLayer, TimeArray, copy)
JNIEXPORT jlong FN(GridTileLayer, newNativePeer)(JNIEnv *e, jclass c, jobject tile) { return newPeer(); }

GRID(GridTileMultipaletteLayer)
PROP(GridTileMultipaletteLayer, jlong, TimeProductOne)
PROP(GridTileMultipaletteLayer, jlong, TimeProductTwo)
JNIEXPORT jdoubleArray FN(GridTileMultipaletteLayer, getValueArray)(JNIEnv *e, jobject o, jdouble lat, jdouble lon) {
    return (*e)->NewDoubleArray(e, 0);
}
JNIEXPORT jlong FN(GridTileMultipaletteLayer, newNativePeer)(JNIEnv *e, jclass c, jobject one, jobject two) {
    return newPeer();
}

LAYER(WindLayer)
PROP(WindLayer, jboolean, DrawLines)
PROP(WindLayer, jboolean, DrawSprites)
PROP(WindLayer, jfloat, ParticlesTailLength)
NOP(WindLayer, setColor, jint foreground, jint background, jint speed, jint turbulence)
NOP(WindLayer, useColor, jboolean isColored)
NOP(WindLayer, setSprite, jobject bytes, jint opacity)
JNIEXPORT jlong FN(WindLayer, newNativePeer)(JNIEnv *e, jclass c, jobject wind, jfloat density) { return newPeer(); }
