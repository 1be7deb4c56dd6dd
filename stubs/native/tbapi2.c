/*
 * Stand-in for the maker's native Cosmos quote SDK "Wind.Cosmos.TBAPI2", which the app loads through
 * JNA in com.selmetix.cosmos.tbapi2.jna.TBAPI2JavaImpl.TSPluginLibrary (Native.load("Wind.Cosmos.TBAPI2")).
 * The SDK and its AAS/TS servers can't be had; this exports the CJAVA* functions that interface declares,
 * with the structures the Java side declares (JavaClientOptions, JavaTableFrame, JavaCosmosClientStat and
 * the callbacks), and does plain work: connect/auth open a TCP connection to the host:port the app gives
 * ("host" or "host:port"; the session goes out as a line "AUTH <session>", and the server's answer line "OK"
 * accepts it, else kSessionAuthFailed) and fail when nothing listens;
 * requests go out as lines on that connection; queries and subscriptions are answered from its reader
 * thread through the registered callbacks with an empty table (it holds no quote data), or refused with
 * the SDK's error codes (TBAPI2JavaImpl's error map) from its own state. Built by pom.xml into
 * target/native/libWind.Cosmos.TBAPI2.so, which surefire's jna.library.path names.
 */
#include <errno.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

enum { kClosed = 0x1004, kDuplicatedConn = 0x2001, kConnectFailed = 0x2003, kNotConnected = 0x2005,
       kConnectTimeout = 0x2007, kRConnectFailed = 0x200a, kSubsNumberExceedsLimit = 0x3001,
       kWrongSubsId = 0x3002, kSqlParseError = 0x3003, kSessionAuthFailed = 0x300f };
/* connection events, as CosmosInnerApi reads them */
enum { CON_DISCONNECT_NO_RECONN = 0, CON_DISCONNECTED = 5 };
/* answers come from the reader thread a moment after the request, as they would over the network */
enum { MAX_SUBS = 64, MAX_ANSWERS = 128, ANSWER_DELAY_MS = 20 };

typedef struct {                       /* JavaTableFrameExtInfo */
    int16_t query_time, coord_query_time;
    int32_t total_records, row_begin, flags, row_fixed;
    int16_t column_begin, column_end, style_cols, totoal_cols;
    int8_t content_type, accu_price64;
    int16_t unused;
    void *path_literal;
} JavaTableFrameExtInfo;
typedef struct {                       /* JavaTableFrameMeta */
    int32_t field_count, field_body_len, record_size, flag_start_offset, total_flag_size;
    int16_t process_mode;
    int8_t has_vfield, unused;
    void *field_list_buf;
} JavaTableFrameMeta;
typedef struct {                       /* JavaTableFrame */
    JavaTableFrameExtInfo ExtInfo;
    JavaTableFrameMeta Meta;
    int32_t data_body_len, prop_body_len, dict_body_len;
    void *data_body, *prop_body, *dict_body;
} JavaTableFrame;
typedef void (*RspMsgCallBack)(int64_t id, int32_t code, const char *msg, JavaTableFrame *frame);
typedef void (*SvcStatusChangeCallBack)(const char *svc, int32_t status, void *svcdata, int32_t slen1,
                                        void *notify_data, int32_t slen2);
typedef void (*ConnEventCallBack)(int32_t code, const char *msg);
typedef struct {                       /* JavaClientOptions */
    RspMsgCallBack subs_callback;
    SvcStatusChangeCallBack svc_status_change_callback;
    ConnEventCallBack conn_cb;
    int32_t conn_timemout_s, auto_reconn_try_interval_ms, auto_reconn_max_try_times;
    const char *log_path;
} JavaClientOptions;
typedef struct {                       /* JavaCosmosClientStat */
    int32_t recv_byte, recv_pack, send_byte, send_pack, active_subs, pause_subs, querys, c_subs, m_subs;
    char *as_addr, *con_time, *svc_info;
} JavaCosmosClientStat;

typedef struct { int query; int64_t id; int64_t due; } Answer;
typedef struct { int64_t id; int paused; } Sub;
typedef struct {
    pthread_mutex_t lock;
    RspMsgCallBack subs_cb, query_cb;
    ConnEventCallBack conn_cb;
    int timeout_s, log_level, debug, closed;
    char log_file[1024], host[256], session[512], con_time[32];
    int port, fd, running;
    pthread_t reader;
    Sub subs[MAX_SUBS]; int nsubs; int64_t next_sub;
    Answer answers[MAX_ANSWERS]; int nanswers;
    JavaCosmosClientStat stat;
} Client;

static int64_t now_ms(void) {
    struct timeval tv; gettimeofday(&tv, NULL);
    return (int64_t) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static void logf_(Client *c, int level, const char *fmt, ...) {
    char line[1200]; va_list ap;
    if (level < c->log_level) return;
    va_start(ap, fmt); vsnprintf(line, sizeof line, fmt, ap); va_end(ap);
    if (c->debug) fprintf(stderr, "TBAPI2 %s\n", line);
    if (c->log_file[0]) {
        FILE *f = fopen(c->log_file, "a");
        if (f) { fprintf(f, "%lld %d %s\n", (long long) now_ms(), level, line); fclose(f); }
    }
}

/* with the lock held */
static int send_line(Client *c, const char *fmt, ...) {
    char line[4096]; va_list ap; int n;
    if (c->fd < 0) return -1;
    va_start(ap, fmt); n = vsnprintf(line, sizeof line - 1, fmt, ap); va_end(ap);
    if (n < 0 || n > (int) sizeof line - 2) n = sizeof line - 2;
    line[n++] = '\n';
    if (send(c->fd, line, n, MSG_NOSIGNAL) != n) return -1;
    c->stat.send_byte += n; c->stat.send_pack++;
    return 0;
}

static void answer_later(Client *c, int query, int64_t id) {
    if (c->nanswers == MAX_ANSWERS) return;
    Answer a = { query, id, now_ms() + ANSWER_DELAY_MS };
    c->answers[c->nanswers++] = a;
}

static Sub *find_sub(Client *c, int64_t id) {
    for (int i = 0; i < c->nsubs; i++) if (c->subs[i].id == id) return &c->subs[i];
    return NULL;
}

/* Answers what is due, outside the lock: an empty table, as the stand-in holds no quote data. */
static void deliver_due(Client *c) {
    for (;;) {
        Answer a; int found = 0;
        pthread_mutex_lock(&c->lock);
        for (int i = 0; i < c->nanswers; i++) {
            if (c->answers[i].due > now_ms()) continue;
            a = c->answers[i];
            c->answers[i] = c->answers[--c->nanswers];
            Sub *s = a.query ? NULL : find_sub(c, a.id);
            found = a.query || (s && !s->paused) ? 1 : 2;
            break;
        }
        RspMsgCallBack cb = found == 1 ? (a.query ? c->query_cb : c->subs_cb) : NULL;
        pthread_mutex_unlock(&c->lock);
        if (!found) return;
        if (!cb) continue;
        char body[12] = { 0 };          /* row count, line size, flag offset: all 0 */
        JavaTableFrame frame; memset(&frame, 0, sizeof frame);
        frame.data_body_len = sizeof body; frame.data_body = body;
        cb(a.id, 0, "", &frame);
    }
}

static void *read_loop(void *arg) {
    Client *c = arg; char buf[4096];
    for (;;) {
        pthread_mutex_lock(&c->lock);
        int fd = c->fd, running = c->running;
        pthread_mutex_unlock(&c->lock);
        if (!running) return NULL;
        struct pollfd p = { fd, POLLIN, 0 };
        if (poll(&p, 1, ANSWER_DELAY_MS) > 0) {
            ssize_t n = recv(fd, buf, sizeof buf, 0);
            pthread_mutex_lock(&c->lock);
            if (n > 0) { c->stat.recv_byte += n; c->stat.recv_pack++; }
            int dropped = n <= 0 && c->running;
            if (dropped) { c->running = 0; close(c->fd); c->fd = -1; c->nanswers = 0; }
            pthread_mutex_unlock(&c->lock);
            if (dropped) {
                pthread_detach(pthread_self());
                logf_(c, 3, "connection to %s:%d closed by the server", c->host, c->port);
                if (c->conn_cb) c->conn_cb(CON_DISCONNECT_NO_RECONN, "connection closed by the server");
                return NULL;
            }
            if (n <= 0) return NULL;
        }
        deliver_due(c);
    }
}

/* Stops the connection; the caller holds no lock. Returns 0 if there was one. */
static int drop_connection(Client *c) {
    pthread_mutex_lock(&c->lock);
    int had = c->fd >= 0, running = c->running;
    c->running = 0;
    if (had) shutdown(c->fd, SHUT_RDWR);
    pthread_mutex_unlock(&c->lock);
    if (running) pthread_join(c->reader, NULL);
    pthread_mutex_lock(&c->lock);
    if (c->fd >= 0) close(c->fd);
    c->fd = -1; c->nanswers = 0;
    pthread_mutex_unlock(&c->lock);
    return had ? 0 : -kNotConnected;
}

/* Reads the server's answer line to AUTH: "OK" accepts the session. */
static int auth_ok(int fd, int timeout_s) {
    char line[64]; int n = 0;
    struct timeval tv = { timeout_s > 0 ? timeout_s : 10, 0 };
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    while (n < (int) sizeof line - 1 && recv(fd, line + n, 1, 0) == 1 && line[n] != '\n') n++;
    line[n] = 0;
    return strcmp(line, "OK") == 0;
}

/* Opens the TCP connection to addr ("host" or "host:port", else default_port) and sends the session. */
static int open_connection(Client *c, const char *addr, int default_port, const char *session) {
    char host[256]; int port = default_port;
    if (c->closed) return -kClosed;
    snprintf(host, sizeof host, "%s", addr ? addr : "");
    char *colon = strchr(host, ':');
    if (colon && colon == strrchr(host, ':')) { *colon = 0; port = atoi(colon + 1); }
    char service[16]; snprintf(service, sizeof service, "%d", port);
    struct addrinfo hints = { 0 }, *res = NULL;
    hints.ai_socktype = SOCK_STREAM;
    if (!host[0] || getaddrinfo(host, service, &hints, &res) != 0) {
        logf_(c, 4, "can't resolve %s", host);
        return -kConnectFailed;
    }
    int fd = -1, err = kConnectFailed, why = 0;
    for (struct addrinfo *ai = res; ai && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        struct timeval tv = { c->timeout_s > 0 ? c->timeout_s : 10, 0 };
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
            why = errno;
            if (why == EINPROGRESS || why == ETIMEDOUT) err = kConnectTimeout;
            close(fd); fd = -1;
        }
    }
    freeaddrinfo(res);
    if (fd < 0) {
        logf_(c, 4, "connect to %s:%d failed: %s", host, port, strerror(why));
        return -err;
    }
    pthread_mutex_lock(&c->lock);
    c->fd = fd; c->running = 1; c->port = port;
    snprintf(c->host, sizeof c->host, "%s", host);
    if (session) snprintf(c->session, sizeof c->session, "%s", session);
    time_t t = time(NULL); strftime(c->con_time, sizeof c->con_time, "%Y-%m-%d %H:%M:%S", localtime(&t));
    if (session && (send_line(c, "AUTH %s", session) != 0 || !auth_ok(fd, c->timeout_s))) {
        close(fd); c->fd = -1; c->running = 0;
        pthread_mutex_unlock(&c->lock);
        logf_(c, 4, "session refused by %s:%d", host, port);
        return -kSessionAuthFailed;
    }
    pthread_create(&c->reader, NULL, read_loop, c);
    pthread_mutex_unlock(&c->lock);
    logf_(c, 2, "connected to %s:%d", host, port);
    return 0;
}

void *CJAVAInit(JavaClientOptions *options) {
    Client *c = calloc(1, sizeof(Client));
    pthread_mutex_init(&c->lock, NULL);
    c->fd = -1; c->next_sub = 1; c->log_level = 2;
    if (options) {
        c->subs_cb = options->subs_callback;
        c->conn_cb = options->conn_cb;
        c->timeout_s = options->conn_timemout_s;
        if (options->log_path && options->log_path[0])
            snprintf(c->log_file, sizeof c->log_file, "%s/TBAPI2.log", options->log_path);
    }
    return c;
}

void CJAVARegisterQueryCallBack(Client *c, RspMsgCallBack cb) { c->query_cb = cb; }
int CJAVASetLogLevel(Client *c, int level) { c->log_level = level; return 0; }
int CJAVAEnableDebugInfo(Client *c, int enabled) { c->debug = enabled; return 0; }
int CJAVADisableDebugInfo(Client *c) { c->debug = 0; return 0; }

int CJAVAConnectAndAuth(Client *c, const char *service_name, int flag, const char *szDomain, int useGzip) {
    (void) useGzip;
    if (c->fd >= 0) return -kDuplicatedConn;
    return open_connection(c, service_name, flag, szDomain);
}

int CJAVAConnectAsTS(Client *c, const char *service_name) {
    if (c->fd >= 0) return -kDuplicatedConn;
    return open_connection(c, service_name, c->port, NULL);
}

int CJAVAReconnectWithSession(Client *c, const char *service_name, const char *session, int max_timeout) {
    (void) max_timeout;
    char addr[256]; snprintf(addr, sizeof addr, "%s", service_name && service_name[0] ? service_name : c->host);
    drop_connection(c);
    return open_connection(c, addr, c->port, session) == 0 ? 0 : -kRConnectFailed;
}

int CJAVAReconnect(Client *c, const char *service_name, int max_timeout) {
    char session[512]; snprintf(session, sizeof session, "%s", c->session);
    return CJAVAReconnectWithSession(c, service_name, session, max_timeout);
}

int CJAVAAuthSession(Client *c, const char *token, int setKAlive) {
    (void) setKAlive;
    pthread_mutex_lock(&c->lock);
    int ret = send_line(c, "AUTH %s", token ? token : "") == 0 ? 0 : -kNotConnected;
    if (ret == 0) snprintf(c->session, sizeof c->session, "%s", token ? token : "");
    pthread_mutex_unlock(&c->lock);
    return ret;
}

int CJAVADisconnect(Client *c) {
    int ret = drop_connection(c);
    if (ret == 0) {
        logf_(c, 2, "disconnected from %s:%d", c->host, c->port);
        if (c->conn_cb) c->conn_cb(CON_DISCONNECTED, "disconnected by the user");
    }
    return ret;
}

void CJAVAShutDown(Client *c) {
    drop_connection(c);
    c->closed = 1;                     /* the Java side keeps its pointer: later calls get kClosed */
}

int64_t CJAVAQuery(Client *c, int64_t id, const char *sql, int timeout, int need_meta) {
    (void) timeout; (void) need_meta;
    if (!sql || !sql[0]) return -kSqlParseError;
    pthread_mutex_lock(&c->lock);
    int64_t ret = send_line(c, "QUERY %lld %s", (long long) id, sql) == 0 ? id : -kNotConnected;
    if (ret >= 0) { c->stat.querys++; answer_later(c, 1, id); }
    pthread_mutex_unlock(&c->lock);
    return ret;
}

int64_t CJAVACreateSubscription(Client *c, const char *sql, int incrementOnly) {
    (void) incrementOnly;
    if (!sql || !sql[0]) return -kSqlParseError;
    pthread_mutex_lock(&c->lock);
    int64_t ret = c->nsubs == MAX_SUBS ? -kSubsNumberExceedsLimit : c->next_sub;
    if (ret > 0 && send_line(c, "SUB %lld %s", (long long) ret, sql) != 0) ret = -kNotConnected;
    if (ret > 0) {
        Sub s = { ret, 0 };
        c->subs[c->nsubs++] = s; c->next_sub++; c->stat.c_subs++;
        answer_later(c, 0, ret);
    }
    pthread_mutex_unlock(&c->lock);
    return ret;
}

/* Modify / pause / resume / terminate a subscription of this client. */
static int sub_op(Client *c, int64_t id, const char *op, const char *sql) {
    pthread_mutex_lock(&c->lock);
    Sub *s = find_sub(c, id);
    int ret = !s ? -kWrongSubsId : send_line(c, "%s %lld %s", op, (long long) id, sql ? sql : "") ? -kNotConnected : 0;
    if (ret == 0) {
        if (!strcmp(op, "MODIFY")) { c->stat.m_subs++; answer_later(c, 0, id); }
        else if (!strcmp(op, "PAUSE")) s->paused = 1;
        else if (!strcmp(op, "RESUME")) { s->paused = 0; answer_later(c, 0, id); }
        else *s = c->subs[--c->nsubs];
    }
    pthread_mutex_unlock(&c->lock);
    return ret;
}

int CJAVAModifySubscription(Client *c, int64_t id, const char *sql) {
    return sql && sql[0] ? sub_op(c, id, "MODIFY", sql) : -kSqlParseError;
}
int CJAVAPauseSubscription(Client *c, int64_t id) { return sub_op(c, id, "PAUSE", NULL); }
int CJAVAResumeSubscription(Client *c, int64_t id) { return sub_op(c, id, "RESUME", NULL); }
int CJAVATerminateSubscription(Client *c, int64_t id) { return sub_op(c, id, "UNSUB", NULL); }

/* Fills the counters; the strings are malloc'd, as JavaCosmosClientStat.toJavaStat frees them. */
void CJAVAGetStatData(Client *c, JavaCosmosClientStat *stat) {
    char addr[300];
    pthread_mutex_lock(&c->lock);
    *stat = c->stat;
    stat->active_subs = stat->pause_subs = 0;
    for (int i = 0; i < c->nsubs; i++) c->subs[i].paused ? stat->pause_subs++ : stat->active_subs++;
    snprintf(addr, sizeof addr, c->fd >= 0 ? "%s:%d" : "", c->host, c->port);
    stat->as_addr = strdup(addr);
    stat->con_time = strdup(c->fd >= 0 ? c->con_time : "");
    stat->svc_info = strdup("");
    pthread_mutex_unlock(&c->lock);
}
