/*
 * STAND-IN for the vendor's native DBC library and the market-data servers behind it.
 * It exports the functions that com.caltarex.jstandard.jna (DbcAPI, PortLibThreadAPI, LogAPI)
 * declares and answers them in-process from the files under stubs/data (or $STUB_DATA):
 * users.txt, bars.txt (daily bars), ticks.txt, international.txt, adjustments.txt and content.txt.
 * Structures mirror jna/structures field by field, packed.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define CHUNK 20
#define LAST_PART 0x10000000
#define MORE_DATA 0x20000000

#pragma pack(push, 1)
typedef struct { int iConnected, iServer, iRequests, iMessages; char szHost[64]; } ConnectionStatus;
typedef struct { long long turnaround, serverTurnaround; char symbol[32]; int flags, count, returnCode, tEnd; char options[256]; } TickHeader;
typedef struct { char exch[4]; double price; int volume, cumVolume; } Trade;
typedef struct { char askExch[4]; double ask; int askSize; char bidExch[4]; double bid; int bidSize; } Quote;
typedef struct { int flags, time; union { Trade trade; Quote quote; } data; } TickRecord;
typedef struct { Quote quote; int bidQual, bidVolQual, askQual, askVolQual; } QuoteCID;
typedef struct { char exch[4]; double price; int volume, cumVolume; double vwap; int qual, volQual; } TradeCID;
typedef struct { char exch[4]; int prevSeq; double price; int volume; } InfoCID;
typedef struct {
	int flags, lineId, sequenceSeries, sequenceNumber; long long time, exchangeTime;
	union { QuoteCID quote; TradeCID trade; InfoCID info; } data; char reserved[16];
} TickRecordCID;
typedef struct { int time, barLength; double open, high, low, last; long long volume; int flags; char reserved[4]; } TickBar;
typedef struct { long long turnaround; int returnCode, flags, count; char symbol[48]; char options[256]; } HistoryHeader;
typedef struct { int date; double open, high, low, close, volume, openInterest; int settlementDate; double settlementPrice; char reserved[20]; } DailyBar;
#pragma pack(pop)

typedef struct { pthread_mutex_t lock; pthread_cond_t cond; int signalled; } PortableEvent;

typedef struct Message { int type, status, keyLength, length; char key[255]; char *buffer; struct Message *next; } Message;

typedef struct {
	pthread_mutex_t lock; Message *head, *tail; PortableEvent *event;
	int server, accepted, connected, requests, messages; char host[64], user[64];
} Connection;

typedef void (*LogListener)(const char *message);
static LogListener logListener;
static long long serverTurnarounds;

static void logLine(const char *format, ...) {
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	if (logListener) logListener(line);
}

void DbcSetLogListener(LogListener listener, int levelMask) { (void) levelMask; logListener = listener; }

/* ---- portable events: an auto-reset event with a timed wait ---- */

PortableEvent *GetCreatePortableEvent(void) {
	PortableEvent *event = calloc(1, sizeof *event);
	pthread_mutex_init(&event->lock, NULL);
	pthread_cond_init(&event->cond, NULL);
	return event;
}

int GetWaitForPortableEvent(PortableEvent *event, int timeout) {
	if (!event) return -1;
	struct timespec until;
	clock_gettime(CLOCK_REALTIME, &until);
	until.tv_sec += timeout / 1000;
	until.tv_nsec += (timeout % 1000) * 1000000L;
	if (until.tv_nsec >= 1000000000L) { until.tv_sec++; until.tv_nsec -= 1000000000L; }
	int result = 0;
	pthread_mutex_lock(&event->lock);
	while (!event->signalled && result == 0) {
		if (pthread_cond_timedwait(&event->cond, &event->lock, &until) == ETIMEDOUT) result = 258;
	}
	if (event->signalled) { event->signalled = 0; result = 0; }
	pthread_mutex_unlock(&event->lock);
	return result;
}

int GetResetPortableEvent(PortableEvent *event) {
	if (!event) return -1;
	pthread_mutex_lock(&event->lock);
	event->signalled = 0;
	pthread_mutex_unlock(&event->lock);
	return 0;
}

static void signalEvent(PortableEvent *event) {
	pthread_mutex_lock(&event->lock);
	event->signalled = 1;
	pthread_cond_signal(&event->cond);
	pthread_mutex_unlock(&event->lock);
}

/* ---- the message queue ---- */

static void queueMessage(Connection *c, int type, int status, const char *key, const void *buffer, int length) {
	Message *m = calloc(1, sizeof *m);
	m->type = type;
	m->status = status;
	m->keyLength = key ? (int) strnlen(key, sizeof m->key) : 0;
	if (key) memcpy(m->key, key, m->keyLength);
	m->length = length;
	m->buffer = malloc(length > 0 ? length : 1);
	if (length > 0) memcpy(m->buffer, buffer, length);
	pthread_mutex_lock(&c->lock);
	if (c->tail) c->tail->next = m; else c->head = m;
	c->tail = m;
	pthread_mutex_unlock(&c->lock);
	signalEvent(c->event);
}

int DbcGetMessageMx(Connection *c, int *type, int *status, char *key, int *keyLength, char *buffer, int *bufferLength, int remove) {
	if (!c) return -1;
	pthread_mutex_lock(&c->lock);
	Message *m = c->head;
	if (!m) { pthread_mutex_unlock(&c->lock); return -109; }
	if (m->length > *bufferLength) { *bufferLength = m->length; pthread_mutex_unlock(&c->lock); return -4; }
	*type = m->type;
	*status = m->status;
	int keyCopy = m->keyLength < *keyLength ? m->keyLength : *keyLength;
	memset(key, 0, *keyLength);
	memcpy(key, m->key, keyCopy);
	*keyLength = keyCopy;
	memcpy(buffer, m->buffer, m->length);
	*bufferLength = m->length;
	if (remove) {
		c->head = m->next;
		if (!c->head) c->tail = NULL;
		free(m->buffer);
		free(m);
	}
	c->messages++;
	pthread_mutex_unlock(&c->lock);
	return 0;
}

/* ---- data files ---- */

static FILE *openData(const char *name) {
	const char *folder = getenv("STUB_DATA");
	char path[1024];
	snprintf(path, sizeof path, "%s/%s", folder && *folder ? folder : "stubs/data", name);
	FILE *file = fopen(path, "r");
	if (!file) logLine("dbcapi: cannot read %s", path);
	return file;
}

/* A line's fields, split on white space; returns their count. */
static int splitLine(char *line, char **fields, int max) {
	int count = 0;
	for (char *field = strtok(line, " \t\r\n"); field && count < max; field = strtok(NULL, " \t\r\n")) fields[count++] = field;
	return count > 0 && fields[0][0] == '#' ? 0 : count;
}

/* YYYY-MM-DD or YYYY-MM-DDTHH:MM:SS, in UTC, as seconds since the epoch. */
static long long parseTime(const char *text) {
	struct tm tm = {0};
	if (!strptime(text, strchr(text, 'T') ? "%Y-%m-%dT%H:%M:%S" : "%Y-%m-%d", &tm)) return -1;
	return timegm(&tm);
}

static int listed(const char *file, const char *first, const char *second) {
	FILE *in = openData(file);
	char line[512], *fields[4];
	int found = 0;
	while (in && !found && fgets(line, sizeof line, in)) {
		int n = splitLine(line, fields, 4);
		found = n >= 1 && strcmp(fields[0], first) == 0 && (!second || (n >= 2 && strcmp(fields[1], second) == 0));
	}
	if (in) fclose(in);
	return found;
}

int DbcIsInternationalSymbol(const char *symbol) { return symbol && listed("international.txt", symbol, NULL) ? 0 : 1; }

/* ---- connections ---- */

/* Like a server's handshake, the connect notification comes a little after the open call returns. */
static void *answerConnect(void *connection) {
	Connection *c = connection;
	nanosleep(&(struct timespec) { 0, 50000000L }, NULL);
	queueMessage(c, 0, c->accepted ? 0 : -5, c->user, c->host, (int) strlen(c->host) + 1);
	return NULL;
}

Connection *DbcOpenConnectionMx(const char *host, int port, const char *user, const char *password, int flags, int server, PortableEvent *event, int *status) {
	(void) flags;
	if (!host || !*host || !user || !password || !event) { *status = -2; return NULL; }
	Connection *c = calloc(1, sizeof *c);
	pthread_mutex_init(&c->lock, NULL);
	c->event = event;
	c->server = server;
	snprintf(c->host, sizeof c->host, "%s:%d", host, port);
	*status = 0;
	int accepted = listed("users.txt", user, password);
	c->connected = c->accepted = accepted;
	logLine("dbcapi: connect of %s to server %d at %s %s", user, server, c->host, accepted ? "accepted" : "refused");
	snprintf(c->user, sizeof c->user, "%s", user);
	pthread_t answer;
	if (pthread_create(&answer, NULL, answerConnect, c) == 0) pthread_detach(answer);
	return c;
}

int DbcCloseConnection(Connection *c) {
	if (!c) return -1;
	logLine("dbcapi: connection to %s closed", c->host);
	c->connected = 0;
	return 0;
}

int DbcGetStatus(Connection *c, ConnectionStatus *status) {
	if (!c) return -1;
	memset(status, 0, sizeof *status);
	status->iConnected = c->connected;
	status->iServer = c->server;
	status->iRequests = c->requests;
	status->iMessages = c->messages;
	snprintf(status->szHost, sizeof status->szHost, "%s", c->host);
	return 0;
}

static int startRequest(Connection *c, const char *what, const char *symbol) {
	if (!c || !c->connected) return -1;
	if (!symbol || !*symbol) return -2;
	c->requests++;
	logLine("dbcapi: %s request for %s", what, symbol);
	return 0;
}

/* The number in an entry NAME=number of an options string, or 0. */
static int optionNumber(const char *options, const char *name) {
	const char *found = options ? strstr(options, name) : NULL;
	return found && found[strlen(name)] == '=' ? atoi(found + strlen(name) + 1) : 0;
}

static int hasOption(const char *options, const char *name) { return options && strstr(options, name) != NULL; }

/* ---- daily bars ---- */

int DbcRequestHistoricalBarData(Connection *c, const char *symbol, long begin, long end, const char *options, long turnaround) {
	int result = startRequest(c, "history", symbol);
	if (result) return result;
	int maxCount = optionNumber(options, "COUNT"), count = 0, capacity = 64;
	DailyBar *bars = calloc(capacity, sizeof *bars);
	FILE *in = openData("bars.txt");
	char line[512], *f[9];
	while (in && fgets(line, sizeof line, in)) {
		if (splitLine(line, f, 9) < 9 || strcmp(f[0], symbol) != 0) continue;
		long long date = parseTime(f[1]);
		if (date < begin || date > end || (maxCount > 0 && count >= maxCount)) continue;
		if (count == capacity) bars = realloc(bars, (capacity *= 2) * sizeof *bars);
		DailyBar *bar = memset(&bars[count++], 0, sizeof *bars);
		bar->date = bar->settlementDate = (int) date;
		bar->open = atof(f[2]); bar->high = atof(f[3]); bar->low = atof(f[4]); bar->close = atof(f[5]);
		bar->volume = atof(f[6]); bar->openInterest = atof(f[7]); bar->settlementPrice = atof(f[8]);
	}
	if (in) fclose(in);
	int length = (int) (sizeof(HistoryHeader) + count * sizeof(DailyBar));
	char *buffer = calloc(1, length);
	HistoryHeader *header = (HistoryHeader *) buffer;
	header->turnaround = turnaround;
	header->returnCode = count > 0 ? 0 : -9;
	header->flags = LAST_PART;
	header->count = count;
	snprintf(header->symbol, sizeof header->symbol, "%s", symbol);
	snprintf(header->options, sizeof header->options, "%s", options ? options : "");
	memcpy(buffer + sizeof(HistoryHeader), bars, count * sizeof(DailyBar));
	queueMessage(c, 95, 0, symbol, buffer, length);
	free(buffer);
	free(bars);
	return 0;
}

/* ---- ticks ---- */

typedef struct { long long time; char kind; char exch[4], bidExch[4]; double price, bid; int size, bidSize; long long cumVolume; double vwap; int sequence; } Tick;

/* The ticks of a symbol between two times, in the file's order, with cumulative volume and VWAP of the day. */
static Tick *readTicks(const char *symbol, long long begin, long long end, int *count) {
	int capacity = 64, sequence = 0;
	long long cumVolume = 0;
	double turnover = 0;
	Tick *ticks = calloc(capacity, sizeof *ticks);
	*count = 0;
	FILE *in = openData("ticks.txt");
	char line[512], *f[9];
	while (in && fgets(line, sizeof line, in)) {
		int n = splitLine(line, f, 9);
		if (n < 6 || strcmp(f[0], symbol) != 0) continue;
		Tick tick = {0};
		tick.time = parseTime(f[1]);
		tick.kind = f[2][0];
		tick.sequence = ++sequence;
		memcpy(tick.exch, f[3], strnlen(f[3], 4));
		tick.price = atof(f[4]);
		tick.size = atoi(f[5]);
		if (tick.kind == 'Q' && n >= 9) { memcpy(tick.bidExch, f[6], strnlen(f[6], 4)); tick.bid = atof(f[7]); tick.bidSize = atoi(f[8]); }
		if (tick.kind == 'T') { cumVolume += tick.size; turnover += tick.price * tick.size; }
		tick.cumVolume = cumVolume;
		tick.vwap = cumVolume > 0 ? turnover / cumVolume : 0;
		if (tick.time < begin || tick.time > end) continue;
		if (*count == capacity) ticks = realloc(ticks, (capacity *= 2) * sizeof *ticks);
		ticks[(*count)++] = tick;
	}
	if (in) fclose(in);
	return ticks;
}

/*
 * Queues the records (each with its time) as a tick server response. More records than a chunk
 * holds are answered from the end: the last CHUNK records, the more-data flag and the end time
 * that the next request continues from.
 */
static void queueTickResponse(Connection *c, int type, int dataType, const char *symbol, long turnaround, const char *options,
		const char *records, const long long *times, int count, int recordSize) {
	int first = count > CHUNK ? count - CHUNK : 0, sent = count - first;
	int length = (int) sizeof(TickHeader) + sent * recordSize;
	char *buffer = calloc(1, length);
	TickHeader *header = (TickHeader *) buffer;
	header->turnaround = turnaround;
	header->flags = dataType | (first > 0 ? MORE_DATA : LAST_PART);
	header->count = sent;
	header->returnCode = count > 0 ? 0 : -9;
	if (first > 0) {
		header->serverTurnaround = ++serverTurnarounds;
		header->tEnd = (int) times[first] - 1;
	}
	snprintf(header->symbol, sizeof header->symbol, "%s", symbol);
	snprintf(header->options, sizeof header->options, "%s", options ? options : "");
	memcpy(buffer + sizeof(TickHeader), records + (size_t) first * recordSize, (size_t) sent * recordSize);
	queueMessage(c, type, 0, symbol, buffer, length);
	free(buffer);
}

/* A tick server serves either the international symbols (server 32) or the others. */
static int servesSymbol(Connection *c, const char *symbol) { return (DbcIsInternationalSymbol(symbol) == 0) == (c->server == 32); }

int DbcRequestTicDataMx(Connection *c, const char *symbol, int begin, int end, const char *options, long turnaround, long long serverTurnaround) {
	int result = startRequest(c, "tick", symbol), count = 0, cid = options && strstr(options, "TYPE=CID");
	if (result) return result;
	logLine("dbcapi: tick request %ld continues %lld", turnaround, serverTurnaround);
	Tick *ticks = servesSymbol(c, symbol) ? readTicks(symbol, begin, end, &count) : calloc(1, sizeof(Tick));
	int maxCount = optionNumber(options, "COUNT");
	if (maxCount > 0 && count > maxCount) count = maxCount;
	int recordSize = cid ? (int) sizeof(TickRecordCID) : (int) sizeof(TickRecord);
	char *records = calloc(count + 1, recordSize);
	long long *times = calloc(count + 1, sizeof *times);
	for (int i = 0; i < count; i++) {
		Tick *t = &ticks[i];
		times[i] = t->time;
		if (cid) {
			TickRecordCID *r = (TickRecordCID *) (records + (size_t) i * recordSize);
			r->flags = t->kind == 'T' ? 1 : t->kind == 'I' ? 0x40000 : 0;
			r->lineId = 1; r->sequenceSeries = 1; r->sequenceNumber = t->sequence;
			r->time = r->exchangeTime = t->time;
			if (t->kind == 'T') {
				memcpy(r->data.trade.exch, t->exch, 4); r->data.trade.price = t->price; r->data.trade.volume = t->size;
				r->data.trade.cumVolume = (int) t->cumVolume; r->data.trade.vwap = t->vwap;
			} else if (t->kind == 'I') {
				memcpy(r->data.info.exch, t->exch, 4); r->data.info.prevSeq = t->sequence - 1;
				r->data.info.price = t->price; r->data.info.volume = t->size;
			} else {
				memcpy(r->data.quote.quote.askExch, t->exch, 4); r->data.quote.quote.ask = t->price; r->data.quote.quote.askSize = t->size;
				memcpy(r->data.quote.quote.bidExch, t->bidExch, 4); r->data.quote.quote.bid = t->bid; r->data.quote.quote.bidSize = t->bidSize;
			}
		} else {
			TickRecord *r = (TickRecord *) (records + (size_t) i * recordSize);
			r->flags = t->kind == 'T' ? 1 : 0;
			r->time = (int) t->time;
			if (t->kind == 'T') {
				memcpy(r->data.trade.exch, t->exch, 4); r->data.trade.price = t->price; r->data.trade.volume = t->size;
				r->data.trade.cumVolume = (int) t->cumVolume;
			} else {
				memcpy(r->data.quote.askExch, t->exch, 4); r->data.quote.ask = t->price; r->data.quote.askSize = t->size;
				memcpy(r->data.quote.bidExch, t->bidExch, 4); r->data.quote.bid = t->bid; r->data.quote.bidSize = t->bidSize;
			}
		}
	}
	queueTickResponse(c, cid ? 83 : 82, cid ? 4 : 2, symbol, turnaround, NULL, records, times, count, recordSize);
	free(ticks); free(records); free(times);
	return 0;
}

/* Intraday bars of barLength minutes, aggregated from the trades between two times. */
int DbcRequestBarDataMx(Connection *c, const char *symbol, int begin, int end, int barLength, const char *options, long turnaround, long long serverTurnaround) {
	int result = startRequest(c, "intraday bar", symbol), count = 0, barCount = 0;
	if (result) return result;
	if (barLength <= 0) return -2;
	logLine("dbcapi: bar request %ld continues %lld", turnaround, serverTurnaround);
	Tick *ticks = servesSymbol(c, symbol) ? readTicks(symbol, begin, end, &count) : calloc(1, sizeof(Tick));
	TickBar *bars = calloc(count + 1, sizeof *bars);
	long long *times = calloc(count + 1, sizeof *times), seconds = barLength * 60LL;
	Tick *firstTrade = NULL, *lastTrade = NULL;
	for (int i = 0; i < count; i++) {
		Tick *t = &ticks[i];
		if (t->kind != 'T') continue;
		if (!firstTrade) firstTrade = t;
		lastTrade = t;
		long long start = t->time - t->time % seconds;
		TickBar *bar = barCount > 0 ? &bars[barCount - 1] : NULL;
		if (!bar || bar->time != start) {
			bar = &bars[barCount];
			times[barCount++] = start;
			bar->time = (int) start; bar->barLength = barLength;
			bar->open = bar->high = bar->low = t->price;
		}
		if (t->price > bar->high) bar->high = t->price;
		if (t->price < bar->low) bar->low = t->price;
		bar->last = t->price;
		bar->volume += t->size;
	}
	int maxCount = optionNumber(options, "COUNT");
	if (maxCount > 0 && barCount > maxCount) barCount = maxCount;
	char answer[256] = "";
	if (hasOption(options, "BASE_PRICE") && firstTrade) snprintf(answer + strlen(answer), sizeof answer - strlen(answer), "BASE_PRICE=%g;", firstTrade->price);
	if (hasOption(options, "PRICE_ADJUST")) {
		FILE *in = openData("adjustments.txt");
		char line[256], *f[4];
		while (in && fgets(line, sizeof line, in)) {
			if (splitLine(line, f, 4) < 4 || strcmp(f[0], symbol) != 0) continue;
			long long date = parseTime(f[1]);
			if (date >= begin - 86400LL && date <= end) {
				snprintf(answer + strlen(answer), sizeof answer - strlen(answer), "PRICE_ADJUST=%lld,%s,%s;", date, f[2], f[3]);
				break;
			}
		}
		if (in) fclose(in);
	}
	if (hasOption(options, "LASTTIC") && lastTrade && barCount > 0 && times[barCount - 1] + seconds > end + 1LL) {
		bars[barCount - 1].flags |= 0x100;
		snprintf(answer + strlen(answer), sizeof answer - strlen(answer), "LASTTIC=%lld,%g,%d;", lastTrade->time, lastTrade->price, lastTrade->size);
	}
	queueTickResponse(c, 82, 1, symbol, turnaround, answer, (char *) bars, times, barCount, (int) sizeof(TickBar));
	free(ticks); free(bars); free(times);
	return 0;
}

/* ---- analytics: figures of the daily bars of each symbol that the query names ---- */

int DbcRequestAnalytics(Connection *c, int format, const char *query, long long turnaround) {
	int result = startRequest(c, "analytics", query);
	if (result) return result;
	char json[8192] = "{", *symbols = strdup(query), *rest = NULL;
	for (char *symbol = strtok_r(symbols, ", ", &rest); symbol; symbol = strtok_r(NULL, ", ", &rest)) {
		int bars = 0;
		double high = 0, low = 0, close = 0, closes = 0, volume = 0;
		FILE *in = openData("bars.txt");
		char line[512], *f[9];
		while (in && fgets(line, sizeof line, in)) {
			if (splitLine(line, f, 9) < 9 || strcmp(f[0], symbol) != 0) continue;
			double h = atof(f[3]), l = atof(f[4]);
			if (bars == 0 || h > high) high = h;
			if (bars == 0 || l < low) low = l;
			close = atof(f[5]);
			closes += close;
			volume += atof(f[6]);
			bars++;
		}
		if (in) fclose(in);
		snprintf(json + strlen(json), sizeof json - strlen(json),
				"%s\"%s\":{\"bars\":%d,\"high\":%g,\"low\":%g,\"lastClose\":%g,\"averageClose\":%g,\"volume\":%.0f}",
				strlen(json) > 1 ? "," : "", symbol, bars, high, low, close, bars ? closes / bars : 0, volume);
	}
	strcat(json, "}");
	free(symbols);
	int length = 12 + (int) strlen(json);
	char *buffer = calloc(1, length);
	memcpy(buffer, &turnaround, 8);
	memcpy(buffer + 8, &format, 4);
	memcpy(buffer + 12, json, strlen(json));
	queueMessage(c, 96, 0, query, buffer, length);
	free(buffer);
	return 0;
}

/* ---- content: the items whose text holds the query, as an LRT message ---- */

static int putField(char *buffer, int at, int type, const void *payload, int length) {
	memcpy(buffer + at, &type, 4);
	memcpy(buffer + at + 4, &length, 4);
	if (length > 0) memcpy(buffer + at + 8, payload, length);
	return at + 8 + length;
}

int DbcRequestContent(Connection *c, int format, const char *query, long long turnaround) {
	int result = startRequest(c, "content", query);
	if (result) return result;
	char items[8192] = "", line[1024];
	int matches = 0;
	FILE *in = openData("content.txt");
	while (in && fgets(line, sizeof line, in)) {
		line[strcspn(line, "\r\n")] = 0;
		if (line[0] != '{' || !strcasestr(line, query) || strlen(items) + strlen(line) + 4 > sizeof items) continue;
		snprintf(items + strlen(items), sizeof items - strlen(items), "%s%s", matches++ ? "," : "", line);
	}
	if (in) fclose(in);
	char content[8200];
	int contentLength = 4 + snprintf(content + 4, sizeof content - 4, matches ? "[%s]" : "%s", items);
	memcpy(content, &format, 4);
	char *buffer = calloc(1, contentLength + 64);
	int length = putField(buffer, 0, 141, &turnaround, 8);
	length = putField(buffer, length, 1103, content, contentLength);
	length = putField(buffer, length, 0, NULL, 0);
	queueMessage(c, 97, 0, query, buffer, length);
	free(buffer);
	return 0;
}
