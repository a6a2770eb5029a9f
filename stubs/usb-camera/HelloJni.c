/*
 * Stand-in for the USB cameras and their native library, libHelloJni.so. It implements only the
 * native methods of unnamed.HelloJni that the program calls.
 *
 * Cameras come from the text file named by HELLOJNI_CAMERAS, read again on every getCameraList,
 * one camera a line:  name;vid;pid;address;WxH,WxH,...   (ids may be written in hex, 0x...)
 * A camera with an empty name reports no name (null).
 * A press of the camera's zoom-in (1) or zoom-out (2) button is taken from the file named by
 * HELLOJNI_ZOOM_BUTTON: getZoomBtn reports it once, then empties the file.
 * A stream sends about 10 BMP frames a second of a test pattern: red grows from left to right,
 * green from top to bottom, and a blue bar moves to the right from frame to frame.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAX_CAMS 16
#define MAX_RES 16
#define NAME_LEN 128

typedef struct { const char *name; int min, max, def, step; } control_def;

/* "Focus" stands for both getFocus and getFocusRange. */
static const control_def CONTROLS[] = {
    {"Contrast", 0, 100, 50, 1},   {"Gamma", 72, 500, 100, 1},  {"Hue", -40, 40, 0, 1},
    {"Saturation", 0, 200, 64, 1}, {"Sharpness", 0, 15, 4, 1},  {"Exposure", 1, 13, 7, 1},
    {"WB", 2800, 6500, 4600, 10},  {"Focus", 0, 255, 128, 5},    {"Frequency", 1, 2, 2, 1},
    {"Led", 0, 1, 0, 1},           {"EVLock", 0, 1, 0, 1},       {"WBLock", 0, 1, 0, 1},
    {"FocusLock", 0, 1, 0, 1},     {"FocusType", 0, 1, 1, 1},
};
#define N_CONTROLS (int)(sizeof(CONTROLS) / sizeof(CONTROLS[0]))

typedef struct {
    char name[NAME_LEN];
    int vid, pid, addr;
    int n_res, res[MAX_RES][2];
    int present;
    int value[N_CONTROLS];
    struct timespec focus_until;
} camera;

typedef struct stream {
    int addr;
    int width, height;
    jobject callback;
    volatile int stop, done;
    struct stream *next;
} stream;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static camera cams[MAX_CAMS];
static int n_cams;
static stream *streams;
static JavaVM *vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static void stop_streams(int addr);

/* Reads the camera file; a camera not listed there any more is unplugged: absent, its streams
 * ended. */
static void read_camera_file(void) {
    for (int i = 0; i < n_cams; i++) cams[i].present = 0;
    const char *path = getenv("HELLOJNI_CAMERAS");
    FILE *f = path ? fopen(path, "r") : NULL;
    char line[1024];
    while (f && fgets(line, sizeof line, f)) {
        char *fields[5];
        int n = 0;
        char *rest = line, *tok;
        while (n < 5 && (tok = strsep(&rest, ";\r\n")) != NULL) fields[n++] = tok;
        if (n < 5 || fields[0][0] == '#') continue;
        int vid = (int)strtol(fields[1], NULL, 0), pid = (int)strtol(fields[2], NULL, 0);
        int addr = (int)strtol(fields[3], NULL, 0);
        camera *c = NULL;
        for (int i = 0; i < n_cams; i++)
            if (cams[i].addr == addr && cams[i].vid == vid && cams[i].pid == pid
                && strncmp(cams[i].name, fields[0], NAME_LEN - 1) == 0) c = &cams[i];
        if (!c) {
            if (n_cams == MAX_CAMS) continue;
            c = &cams[n_cams++];
            memset(c, 0, sizeof *c);
            snprintf(c->name, NAME_LEN, "%s", fields[0]);
            c->vid = vid; c->pid = pid; c->addr = addr;
            for (int k = 0; k < N_CONTROLS; k++) c->value[k] = CONTROLS[k].def;
        }
        c->present = 1;
        c->n_res = 0;
        char *rsave, *r = strtok_r(fields[4], ",", &rsave);
        while (r && c->n_res < MAX_RES) {
            if (sscanf(r, "%dx%d", &c->res[c->n_res][0], &c->res[c->n_res][1]) == 2) c->n_res++;
            r = strtok_r(NULL, ",", &rsave);
        }
    }
    if (f) fclose(f);
    for (int i = 0; i < n_cams; i++)
        if (!cams[i].present) stop_streams(cams[i].addr);
}

static int int_field(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

/* The listed camera that a Java Camera object stands for, or NULL (null, a network camera, or
 * one that is no longer plugged in). Called with the lock held. */
static camera *find_camera(JNIEnv *env, jobject cam) {
    if (cam == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, cam);
    jstring jname = (*env)->GetObjectField(env, cam,
        (*env)->GetFieldID(env, cls, "deviceName", "Ljava/lang/String;"));
    if (jname == NULL) return NULL;
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    int vid = int_field(env, cam, "deviceVid"), pid = int_field(env, cam, "devicePid");
    int addr = int_field(env, cam, "deviceAddr");
    camera *found = NULL;
    for (int i = 0; i < n_cams; i++)
        if (cams[i].present && cams[i].addr == addr && cams[i].vid == vid && cams[i].pid == pid
            && strcmp(cams[i].name, name) == 0) found = &cams[i];
    (*env)->ReleaseStringUTFChars(env, jname, name);
    return found;
}

JNIEXPORT jobjectArray JNICALL Java_unnamed_HelloJni_getCameraList(JNIEnv *env, jclass hello) {
    jclass cls = (*env)->FindClass(env, "unnamed/Camera");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    pthread_mutex_lock(&lock);
    read_camera_file();
    int n = 0;
    for (int i = 0; i < n_cams; i++) n += cams[i].present;
    jobjectArray list = (*env)->NewObjectArray(env, n, cls, NULL);
    for (int i = 0, k = 0; i < n_cams; i++) {
        if (!cams[i].present) continue;
        jobject o = (*env)->NewObject(env, cls, ctor);
        (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, cls, "deviceName", "Ljava/lang/String;"),
                               cams[i].name[0] ? (*env)->NewStringUTF(env, cams[i].name) : NULL);
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "deviceVid", "I"), cams[i].vid);
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "devicePid", "I"), cams[i].pid);
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "deviceAddr", "I"), cams[i].addr);
        (*env)->SetObjectArrayElement(env, list, k++, o);
        (*env)->DeleteLocalRef(env, o);
    }
    pthread_mutex_unlock(&lock);
    return list;
}

JNIEXPORT jobjectArray JNICALL Java_unnamed_HelloJni_getResolutions(JNIEnv *env, jclass hello, jobject cam) {
    jclass cls = (*env)->FindClass(env, "unnamed/Resolution");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    pthread_mutex_lock(&lock);
    camera *c = find_camera(env, cam);
    int n = c ? c->n_res : 0;
    jobjectArray list = (*env)->NewObjectArray(env, n, cls, NULL);
    for (int i = 0; i < n; i++) {
        jobject o = (*env)->NewObject(env, cls, ctor);
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "frame_width", "I"), c->res[i][0]);
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "frame_height", "I"), c->res[i][1]);
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "frame_fps", "I"), 30);
        (*env)->SetObjectArrayElement(env, list, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    pthread_mutex_unlock(&lock);
    return list;
}

static void put_le(unsigned char *p, unsigned v, int bytes) {
    for (int i = 0; i < bytes; i++) p[i] = (unsigned char)(v >> (8 * i));
}

/* One 24-bit BMP of the test pattern; the bar's place follows the frame number. */
static void draw_frame(unsigned char *bmp, int w, int h, int row, int size, int frame) {
    memset(bmp, 0, 54);
    bmp[0] = 'B'; bmp[1] = 'M';
    put_le(bmp + 2, size, 4); put_le(bmp + 10, 54, 4); put_le(bmp + 14, 40, 4);
    put_le(bmp + 18, w, 4); put_le(bmp + 22, h, 4); put_le(bmp + 26, 1, 2);
    put_le(bmp + 28, 24, 2); put_le(bmp + 34, row * h, 4);
    int bar_w = w / 16 > 0 ? w / 16 : 1, bar_x = (frame * w / 40) % w;
    for (int y = 0; y < h; y++) {
        unsigned char *p = bmp + 54 + (size_t)(h - 1 - y) * row;   /* rows are stored bottom-up */
        unsigned char green = (unsigned char)(h > 1 ? y * 255 / (h - 1) : 0);
        for (int x = 0; x < w; x++, p += 3) {
            p[0] = (x >= bar_x && x < bar_x + bar_w) ? 255 : 0;
            p[1] = green;
            p[2] = (unsigned char)(w > 1 ? x * 255 / (w - 1) : 0);
        }
    }
}

static void *stream_thread(void *arg) {
    stream *s = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
    jclass cls = (*env)->GetObjectClass(env, s->callback);
    jmethodID func = (*env)->GetMethodID(env, cls, "interface_func", "([B)V");
    int row = (s->width * 3 + 3) & ~3, size = 54 + row * s->height;
    unsigned char *bmp = malloc(size);
    for (int frame = 0; !s->stop; frame++) {
        draw_frame(bmp, s->width, s->height, row, size, frame);
        jbyteArray data = (*env)->NewByteArray(env, size);
        (*env)->SetByteArrayRegion(env, data, 0, size, (jbyte *)bmp);
        if (!s->stop) (*env)->CallVoidMethod(env, s->callback, func, data);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, data);
        usleep(100000);
    }
    free(bmp);
    (*env)->DeleteGlobalRef(env, s->callback);
    s->done = 1;
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Stops every stream of a camera and waits a little for each to end; called with the lock held. */
static void stop_streams(int addr) {
    for (stream **p = &streams; *p;) {
        stream *s = *p;
        if (s->addr == addr) s->stop = 1;
        if (s->stop) {
            for (int i = 0; i < 50 && !s->done; i++) usleep(10000);
            if (s->done) { *p = s->next; free(s); continue; }
        }
        p = &s->next;
    }
}

JNIEXPORT void JNICALL Java_unnamed_HelloJni_addStreamCallbackRef(JNIEnv *env, jclass hello,
                                                                  jobject cam, jobject rz, jobject callback) {
    pthread_mutex_lock(&lock);
    camera *c = find_camera(env, cam);
    if (c && rz && callback) {
        stop_streams(c->addr);
        stream *s = calloc(1, sizeof *s);
        s->addr = c->addr;
        s->width = int_field(env, rz, "frame_width");
        s->height = int_field(env, rz, "frame_height");
        s->callback = (*env)->NewGlobalRef(env, callback);
        s->next = streams;
        streams = s;
        pthread_t t;
        pthread_create(&t, NULL, stream_thread, s);
        pthread_detach(t);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_unnamed_HelloJni_removeStreamCallbackRef(JNIEnv *env, jclass hello,
                                                                     jobject cam, jobject callback) {
    pthread_mutex_lock(&lock);
    camera *c = find_camera(env, cam);
    if (c) stop_streams(c->addr);
    pthread_mutex_unlock(&lock);
}

/* The zoom button press waiting in the button file (1 in, 2 out), taken once; 0 for none. */
static int take_zoom_button(void) {
    const char *path = getenv("HELLOJNI_ZOOM_BUTTON");
    FILE *f = path ? fopen(path, "r+") : NULL;
    if (!f) return 0;
    int press = 0;
    if (fscanf(f, "%d", &press) != 1 || (press != 1 && press != 2)) press = 0;
    fclose(f);
    if (press) truncate(path, 0);
    return press;
}

JNIEXPORT void JNICALL Java_unnamed_HelloJni_ctrlCamera(JNIEnv *env, jclass hello,
                                                        jobject cam, jstring jcmd, jobject arg) {
    if (jcmd == NULL || arg == NULL) return;
    jclass argCls = (*env)->GetObjectClass(env, arg);
    jfieldID intField = (*env)->GetFieldID(env, argCls, "intValue", "I");
    jfieldID strField = (*env)->GetFieldID(env, argCls, "strValue", "Ljava/lang/String;");
    if (intField == NULL || strField == NULL) { (*env)->ExceptionClear(env); return; }
    char cmd[64] = "", which[16] = "";
    (*env)->GetStringUTFRegion(env, jcmd, 0, (*env)->GetStringLength(env, jcmd) < 63
                               ? (*env)->GetStringLength(env, jcmd) : 63, cmd);
    jstring jwhich = (*env)->GetObjectField(env, arg, strField);
    if (jwhich && (*env)->GetStringLength(env, jwhich) < 15)
        (*env)->GetStringUTFRegion(env, jwhich, 0, (*env)->GetStringLength(env, jwhich), which);

    pthread_mutex_lock(&lock);
    camera *c = find_camera(env, cam);
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    if (c == NULL) {
        /* ignored: null, a network camera, or one that is not plugged in */
    } else if (strcmp(cmd, "startFocus") == 0) {
        c->focus_until = now;
        c->focus_until.tv_sec += 2;
    } else if (strcmp(cmd, "getFocusStatus") == 0) {
        int focusing = now.tv_sec < c->focus_until.tv_sec
            || (now.tv_sec == c->focus_until.tv_sec && now.tv_nsec < c->focus_until.tv_nsec);
        (*env)->SetIntField(env, arg, intField, focusing);
    } else if (strcmp(cmd, "getZoomBtn") == 0) {
        (*env)->SetIntField(env, arg, intField, take_zoom_button());
    } else if (strncmp(cmd, "set", 3) == 0 || strncmp(cmd, "get", 3) == 0) {
        const char *name = strcmp(cmd + 3, "FocusRange") == 0 ? "Focus" : cmd + 3;
        for (int k = 0; k < N_CONTROLS; k++) {
            if (strcmp(CONTROLS[k].name, name) != 0) continue;
            if (cmd[0] == 's') {
                c->value[k] = (*env)->GetIntField(env, arg, intField);
            } else {
                int v = strcmp(which, "min") == 0 ? CONTROLS[k].min
                      : strcmp(which, "max") == 0 ? CONTROLS[k].max
                      : strcmp(which, "def") == 0 ? CONTROLS[k].def
                      : strcmp(which, "step") == 0 ? CONTROLS[k].step : c->value[k];
                (*env)->SetIntField(env, arg, intField, v);
            }
        }
    }
    pthread_mutex_unlock(&lock);
}
