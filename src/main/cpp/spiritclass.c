/*
 * libspiritclass: the app's native library (the external functions of SpiritNative), missing from
 * the first commit and written here. Texts are neutral placeholders made from their numbers, except
 * the few values a data format, protocol or platform API needs. Requests go over plain HTTP to the
 * stand-in server in stubs/, at SPIRIT_SERVER = "host:port" (default 127.0.0.1:8790).
 * aaaa, mmmm and nnnn have no caller and are not written.
 */
#include <jni.h>
#include <locale.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define FN(name) Java_com_alnevel_spirit_SpiritNative_##name

static const char *server(void)
{
    const char *s = getenv("SPIRIT_SERVER");
    return s && *s ? s : "127.0.0.1:8790";
}

static int send_all(int fd, const char *p, size_t n)
{
    while (n > 0) {
        ssize_t r = send(fd, p, n, MSG_NOSIGNAL);
        if (r <= 0)
            return 0;
        p += r;
        n -= r;
    }
    return 1;
}

/* The X-Data header of the last response (the id a write created), or -1. */
static __thread long long xdata;

/* POSTs body to path. Returns the response body (malloc'd, NUL-terminated) on status 200, else NULL. */
static char *post(const char *path, const char *xfile, const char *body, size_t len)
{
    char host[256], head[512], *port, *buf = NULL, *p;
    size_t n = 0, cap = 0;
    ssize_t r = 0;
    int fd, ok, status = 0;
    struct addrinfo hints = { .ai_socktype = SOCK_STREAM }, *ai;
    struct timeval tv = { 10, 0 };

    snprintf(host, sizeof host, "%s", server());
    if (!(port = strrchr(host, ':')))
        return NULL;
    *port++ = 0;
    if (getaddrinfo(host, port, &hints, &ai))
        return NULL;
    fd = socket(ai->ai_family, SOCK_STREAM, 0);
    ok = fd >= 0;
    if (ok) {
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        ok = connect(fd, ai->ai_addr, ai->ai_addrlen) == 0;
    }
    freeaddrinfo(ai);
    snprintf(head, sizeof head, "POST %s HTTP/1.0\r\nHost: %s:%s\r\n%s%s%sContent-Length: %zu\r\n\r\n",
             path, host, port, xfile ? "X-File: " : "", xfile ? xfile : "", xfile ? "\r\n" : "", len);
    ok = ok && send_all(fd, head, strlen(head)) && send_all(fd, body, len);
    while (ok) {
        if (n + 1 >= cap) {
            if (!(p = realloc(buf, cap = cap ? 2 * cap : 4096)))
                break;
            buf = p;
        }
        if ((r = recv(fd, buf + n, cap - n - 1, 0)) <= 0)
            break;
        n += r;
    }
    if (fd >= 0)
        close(fd);
    if (ok && r == 0 && buf) {
        buf[n] = 0;
        p = strstr(buf, "\r\n\r\n");
        if (sscanf(buf, "HTTP/%*s %d", &status) == 1 && status == 200 && p) {
            char *x = strstr(buf, "\r\nX-Data: ");
            xdata = x && x < p ? atoll(x + 10) : -1;
            memmove(buf, p + 4, n - (p + 4 - buf) + 1);
            return buf;
        }
    }
    free(buf);
    return NULL;
}

static char *post_string(JNIEnv *env, const char *path, jstring json)
{
    const char *s = (*env)->GetStringUTFChars(env, json, NULL);
    char *r = post(path, NULL, s, strlen(s));
    (*env)->ReleaseStringUTFChars(env, json, s);
    return r;
}

static jboolean is_one(char *r)
{
    jboolean ok = r && strcmp(r, "1") == 0;
    free(r);
    return ok;
}

/* Toast.makeText(ctx, text, LENGTH_SHORT).show(); every caller runs on the main thread. */
static void show(JNIEnv *env, jobject ctx, jstring text)
{
    jclass c = (*env)->FindClass(env, "android/widget/Toast");
    jmethodID make = (*env)->GetStaticMethodID(env, c, "makeText",
        "(Landroid/content/Context;Ljava/lang/CharSequence;I)Landroid/widget/Toast;");
    jobject t = (*env)->CallStaticObjectMethod(env, c, make, ctx, text, 0);
    if (!(*env)->ExceptionCheck(env))
        (*env)->CallVoidMethod(env, t, (*env)->GetMethodID(env, c, "show", "()V"));
}

static void show_code(JNIEnv *env, jobject ctx, const char *fmt, int n)
{
    char s[32];
    snprintf(s, sizeof s, fmt, n);
    show(env, ctx, (*env)->NewStringUTF(env, s));
}

/* Message placeholders: gggg(n) "#g-n"; pppp(code) and iiii(code) "#c-code". */
#define PROMPT "#g-%d"
#define CODE "#c-%d"

/* Text entries of type 9 that a format, protocol or platform API needs. */
static const struct { int index; const char *text; } fixed[] = {
    { 1, "yyyy-MM-dd HH:mm" }, { 2, "0.00" }, { 13, "image/*" }, { 14, "photo.jpg" },
    { 15, "crop.jpg" }, { 24, "RSA/ECB/PKCS1Padding" }, { 25, "AES" }, { 26, "RSA" },
    { 27, "AES/ECB/PKCS5Padding" }, { 29, "yyyy-MM-dd" }, { 30, "HH:mm" }, { 51, "wlan0" },
    { 52, "network" }, { 54, "gps" }, { 76, "V" }, { 77, "http://" }, { 78, "https://" },
};

JNIEXPORT jstring JNICALL FN(oooo)(JNIEnv *env, jobject self, jint type, jint index)
{
    char s[32];
    for (size_t i = 0; type == 9 && i < sizeof fixed / sizeof *fixed; i++)
        if (fixed[i].index == index)
            return (*env)->NewStringUTF(env, fixed[i].text);
    snprintf(s, sizeof s, "#%d-%d", type, index);
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jstring JNICALL FN(pppp)(JNIEnv *env, jobject self, jint code)
{
    char s[32];
    snprintf(s, sizeof s, CODE, code);
    return (*env)->NewStringUTF(env, s);
}

/* URL prefix: llll(0) info pages (10309), (1) user images, (2) photos, (4) web content (10412). */
JNIEXPORT jstring JNICALL FN(llll)(JNIEnv *env, jobject self, jint type)
{
    char s[300];
    snprintf(s, sizeof s, "http://%s/files/", server());
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jstring JNICALL FN(bbbb)(JNIEnv *env, jobject self, jobject ctx, jstring json)
{
    char *r = post_string(env, "/q", json);
    jstring s = (*env)->NewStringUTF(env, r ? r : "");
    free(r);
    return s;
}

JNIEXPORT jlong JNICALL FN(cccc)(JNIEnv *env, jobject self, jobject ctx, jstring json)
{
    char *r = post_string(env, "/time", json);
    jlong t = r ? strtoll(r, NULL, 10) : 0;
    free(r);
    return t;
}

JNIEXPORT jboolean JNICALL FN(dddd)(JNIEnv *env, jobject self, jobject ctx, jstring json)
{
    return is_one(post_string(env, "/q", json));
}

/* key is the absolute path of the photo file; body = JSON, '\n', file bytes. */
JNIEXPORT jboolean JNICALL FN(eeee)(JNIEnv *env, jobject self, jobject ctx, jstring json, jstring key)
{
    const char *path = (*env)->GetStringUTFChars(env, key, NULL);
    const char *s = (*env)->GetStringUTFChars(env, json, NULL);
    const char *name = strrchr(path, '/') ? strrchr(path, '/') + 1 : path;
    size_t js = strlen(s);
    char *body = NULL, *r = NULL;
    FILE *f = fopen(path, "rb");

    if (f && fseek(f, 0, SEEK_END) == 0) {
        size_t size = ftell(f);
        rewind(f);
        body = malloc(js + 1 + size);
        memcpy(body, s, js);
        body[js] = '\n';
        if (fread(body + js + 1, 1, size, f) == size)
            r = post("/upload", name, body, js + 1 + size);
    }
    if (f)
        fclose(f);
    free(body);
    (*env)->ReleaseStringUTFChars(env, json, s);
    (*env)->ReleaseStringUTFChars(env, key, path);
    return is_one(r);
}

/* Write; on success the refresh broadcast with "code" = the request code, else a failure message. */
JNIEXPORT void JNICALL FN(ffff)(JNIEnv *env, jobject self, jobject ctx, jstring json)
{
    const char *s = (*env)->GetStringUTFChars(env, json, NULL);
    int code = atoi(s + strspn(s, "[\""));
    jboolean ok = is_one(post("/q", NULL, s, strlen(s)));
    (*env)->ReleaseStringUTFChars(env, json, s);
    if (ok) {
        jclass c = (*env)->FindClass(env, "com/alnevel/spirit/DeviceInfo");
        jobject info = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
        if ((*env)->ExceptionCheck(env))
            return;
        if (xdata >= 0)
            (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "sendRefreshBroadcastWithData",
                "(Landroid/content/Context;IJ)V"), ctx, code, (jlong)xdata);
        else
            (*env)->CallVoidMethod(env, info,
                (*env)->GetMethodID(env, c, "sendRefreshBroadcast", "(Landroid/content/Context;I)V"), ctx, code);
    } else
        show_code(env, ctx, CODE, -code);
}

JNIEXPORT void JNICALL FN(gggg)(JNIEnv *env, jobject self, jobject ctx, jint n)
{
    show_code(env, ctx, PROMPT, n);
}

JNIEXPORT void JNICALL FN(hhhh)(JNIEnv *env, jobject self, jobject ctx, jstring text)
{
    show(env, ctx, text);
}

JNIEXPORT void JNICALL FN(iiii)(JNIEnv *env, jobject self, jobject ctx, jint code)
{
    show_code(env, ctx, CODE, code);
}

/* Reports one location fix: ["lat","lng","acc","distance","src"], numbers with a '.' point. */
JNIEXPORT void JNICALL FN(jjjj)(JNIEnv *env, jobject self, jobject ctx, jobject global,
                                jdouble lat, jdouble lng, jfloat acc, jdouble distance, jstring src)
{
    char body[512];
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    locale_t c = newlocale(LC_NUMERIC_MASK, "C", (locale_t)0), old = uselocale(c);
    snprintf(body, sizeof body, "[\"%.7f\",\"%.7f\",\"%.1f\",\"%.1f\",\"%s\"]", lat, lng, acc, distance, s);
    uselocale(old);
    freelocale(c);
    (*env)->ReleaseStringUTFChars(env, src, s);
    free(post("/fix", NULL, body, strlen(body)));
}

JNIEXPORT jboolean JNICALL FN(kkkk)(JNIEnv *env, jobject self, jobject ctx, jint n)
{
    char body[16];
    snprintf(body, sizeof body, "%d", n);
    return is_one(post("/flag", NULL, body, strlen(body)));
}
