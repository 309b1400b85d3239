/* belrenex-lib: the hosts, the current host's TCP session and UDP discovery, shared by all screens. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <sys/time.h>

#define PORT 48653
#define MAX 64
#define F(c, t, n, ...) JNIEXPORT t JNICALL Java_org_belrenex_app_##c##_##n(JNIEnv *env, jobject o, ##__VA_ARGS__)
#define STR(s) (*env)->NewStringUTF(env, s)

typedef struct { char name[64], addr[64]; int scale; } Host;
static Host hosts[MAX];
static int count, current, sock = -1, nfound, nextfound;
static char path[512], found[MAX][160];
static float startX, startY, lastX, lastY;

static void disconnect(void) { if (sock >= 0) close(sock); sock = -1; }

/* "name,address,scale...": the scale is read as a leading integer. */
static int parse(Host *h, const char *s) { return sscanf(s, "%63[^,],%63[^,],%d", h->name, h->addr, &h->scale) == 3; }

static int parseString(Host *h, JNIEnv *env, jstring data) {
    const char *s = (*env)->GetStringUTFChars(env, data, NULL);
    int ok = parse(h, s);
    (*env)->ReleaseStringUTFChars(env, data, s);
    return ok;
}

static int openSocket(int type) {
    int s = socket(AF_INET, type, 0);
    struct timeval t = {1, 0};
    setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &t, sizeof t);
    setsockopt(s, SOL_SOCKET, SO_SNDTIMEO, &t, sizeof t); /* also bounds connect */
    return s;
}

static int address(const char *ip, struct sockaddr_in *a) {
    *a = (struct sockaddr_in){.sin_family = AF_INET, .sin_port = htons(PORT)};
    return inet_pton(AF_INET, ip, &a->sin_addr) == 1;
}

static int sendLine(const char *line) {
    if (sock >= 0 && send(sock, line, strlen(line), MSG_NOSIGNAL) < 0) disconnect();
    return sock >= 0;
}

static const char *connectCurrent(void) {
    struct sockaddr_in a;
    char reply[64];
    int version = 0;
    sock = openSocket(SOCK_STREAM);
    if (!address(hosts[current].addr, &a) || connect(sock, (struct sockaddr *)&a, sizeof a) < 0 ||
        !sendLine("HELLO 2\n")) {
        disconnect();
        return "Unreachable";
    }
    ssize_t n = recv(sock, reply, sizeof reply - 1, 0);
    reply[n > 0 ? n : 0] = 0;
    if (sscanf(reply, "OK %d", &version) == 1 && version >= 2) return "Connected";
    disconnect();
    return version == 0 ? "Incompatible" : "UpgradeNeeded";
}

static void store(void) {
    FILE *f = fopen(path, "w");
    if (!f) return;
    for (int i = 0; i < count; i++) fprintf(f, "%s,%s,%d\n", hosts[i].name, hosts[i].addr, hosts[i].scale);
    fclose(f);
}

static jboolean sendKey(int keyCode, int action, int c) {
    char line[48];
    snprintf(line, sizeof line, "KEY %d %d %d\n", keyCode, action, c);
    return sendLine(line);
}

#define CALL(Type, e, m, sig) (*env)->Call##Type##Method(env, e, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, e), m, sig))

F(MainActivity, void, initialize) {
    disconnect();
    count = current = nfound = nextfound = 0;
}

F(MainActivity, void, cleanup) { disconnect(); }

F(MainActivity, void, openDataFile, jstring dir) {
    const char *s = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(path, sizeof path, "%s/hosts.txt", s);
    (*env)->ReleaseStringUTFChars(env, dir, s);
}

F(MainActivity, void, retriveData) {
    char line[160];
    FILE *f = fopen(path, "r");
    if (!f) return;
    for (count = 0; count < MAX && fgets(line, sizeof line, f);) count += parse(&hosts[count], line);
    fclose(f);
}

F(MainActivity, jboolean, chkCurrentHost) { return sock >= 0; }

F(MainActivity, jstring, getHostNames) {
    char names[MAX * 65] = "";
    for (int i = 0; i < count; i++) strcat(strcat(names, i ? "," : ""), hosts[i].name);
    return count ? STR(names) : NULL;
}

/* i >= 0 picks host i (out of range: none) and connects anew; -1 connects if not connected. */
F(MainActivity, jstring, setCurrentHost, jint i) {
    char label[96];
    if (i >= 0) {
        disconnect();
        current = i;
    }
    if (current >= count) return STR("No Host Selected");
    const char *state = sock >= 0 ? "Connected" : connectCurrent();
    snprintf(label, sizeof label, "%s %s", hosts[current].name, state);
    return STR(label);
}

F(MainActivity, jboolean, handleKey, jint keyCode, jobject event) {
    return sendKey(keyCode, CALL(Int, event, "getAction", "()I"), CALL(Int, event, "getUnicodeChar", "()I"));
}

/* Moves are scaled (2 doubles, -2 halves); a touch that ends where it began clicks. */
F(MainActivity, jboolean, handleTouch, jobject event) {
    int s = hosts[current].scale, dx, dy;
    float f = s < 0 ? -1.0f / s : s ? s : 1, x = CALL(Float, event, "getX", "()F"), y = CALL(Float, event, "getY", "()F");
    char line[48] = "";
    switch (CALL(Int, event, "getActionMasked", "()I")) {
    case 0: /* down */
        startX = lastX = x;
        startY = lastY = y;
        break;
    case 2: /* move; what the scale rounds off is kept */
        dx = (x - lastX) * f;
        dy = (y - lastY) * f;
        lastX += dx / f;
        lastY += dy / f;
        snprintf(line, sizeof line, "MOVE %d %d\n", dx, dy);
        break;
    case 1: /* up */
        if (x == startX && y == startY) strcpy(line, "CLICK\n");
    }
    return !*line || sendLine(line);
}

F(Media, jboolean, sendKeyEvent, jint keyCode, jint action) { return sendKey(keyCode, action, 0); }

F(EditHost, jstring, getHost, jint i) {
    char data[160];
    snprintf(data, sizeof data, "%s,%s,%d", hosts[i].name, hosts[i].addr, hosts[i].scale);
    return STR(data);
}

F(EditHost, void, updateHost, jint i, jstring data) {
    if (i == current) disconnect();
    if (i < count) parseString(&hosts[i], env, data);
}

F(EditHost, void, deleteHost, jint i) {
    if (i >= count) return;
    if (i == current) disconnect();
    else if (i < current) current--;
    memmove(&hosts[i], &hosts[i + 1], (--count - i) * sizeof *hosts);
}

F(EditHost, void, storeData) { store(); }

F(AddHost, void, storeData) { store(); }

F(AddHost, void, addHost, jstring data) {
    if (count < MAX) count += parseString(&hosts[count], env, data);
}

/* Gathers "name,address" entries from the replies to DISCOVER until none comes for 1 s. */
F(AddHost, void, discoverHosts) {
    const char *ip = getenv("BELRENEX_DISCOVERY_ADDRESS");
    struct sockaddr_in a;
    socklen_t size = sizeof a;
    char name[64];
    int s = openSocket(SOCK_DGRAM), on = 1;
    ssize_t n;
    setsockopt(s, SOL_SOCKET, SO_BROADCAST, &on, sizeof on);
    nfound = nextfound = 0;
    if (address(ip ? ip : "255.255.255.255", &a) && sendto(s, "DISCOVER\n", 9, 0, (struct sockaddr *)&a, size) > 0)
        while (nfound < MAX && (n = recvfrom(s, name, sizeof name - 1, 0, (struct sockaddr *)&a, &size)) > 0) {
            name[n] = 0;
            snprintf(found[nfound++], sizeof *found, "%s,%s", name, inet_ntoa(a.sin_addr));
        }
    close(s);
}

F(AddHost, jstring, getDiscoveredHost) {
    return nextfound < nfound ? STR(found[nextfound++]) : NULL;
}
