/*
 * Turns an HTTP(S) HLS playlist URL into a URL on a loopback server, which fetches each playlist,
 * key and segment from the origin and relays it. wrap starts one Session per host object and
 * records it in a shared weak map. close and received look that Session up again. Each Session
 * hands out ids of the form "/secret/id" for origin URLs, accepts loopback clients on its own
 * thread, and serves each request on a pool of two workers. Playlists are rewritten so that every
 * child URI also points back at the same Session. The Gate is checked before and during every
 * fetch, and a failed check ends the session.
 */
package com.tordemex.adamantium.ui;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class PanelSegmentBuffer {
    /**
     * Weak keys let a host be garbage-collected while its session is listed. This only works
     * because a Session reaches its host through a WeakReference alone. Every access to the map
     * synchronizes on the map.
     */
    private static final Map<Object, Session> SESSIONS = new WeakHashMap<>();
    /**
     * Captures the quoted value of a URI="..." attribute in a playlist tag line, up to the next
     * quote.
     */
    private static final Pattern URI_ATTRIBUTE = Pattern.compile("URI=\"([^\"]+)\"");

    private PanelSegmentBuffer() { }

    /**
     * Returns the loopback URL, or the input unchanged when there is no native live URL, the input
     * is not a plain HLS URL, the playback config says it is needed, or any step throws.
     */
    public static String wrap(PanelRecoveryHost host, String original) {
        // Any earlier session for this host is shut down first, even if the input is then returned
        // unproxied.
        close(host);
        try {
            Object program = host.recoveryProgram();
            if (PanelBridge.nativeLiveUrl(program) == null || !hls(original)) return original;
            JSONObject liveRow = PanelBridge.liveRow(PanelBridge.string(program, "name"));
            JSONObject extra = liveRow == null ? null : liveRow.optJSONObject("extra");
            JSONObject playback = extra == null ? null : extra.optJSONObject("playback");
            if (playback != null && new PlaybackConfig(playback).needed()) return original;
            // The gate must not hold the host strongly, or the WeakHashMap entry that points at
            // this session could never be cleared.
            WeakReference<PanelRecoveryHost> hostReference = new WeakReference<>(host);
            Session session = new Session(original, new Gate() {
                @Override public boolean allowed() { return hostReference.get() != null && PanelAccess.isAllowed(); }
            });
            synchronized (SESSIONS) {
                SESSIONS.put(host, session);
            }
            // The constructor already registered the original URL, so this call finds its existing
            // id and only builds the URL string.
            return session.url(original);
        } catch (Exception unused) {
            return original;
        }
    }

    /**
     * Removes the entry under the map lock but shuts the session down outside it. A host with no
     * session is a no-op.
     */
    public static void close(Object host) {
        Session oldSession;
        synchronized (SESSIONS) {
            oldSession = SESSIONS.remove(host);
        }
        if (oldSession != null) oldSession.close();
    }

    /**
     * Returns -1 when the host has no session. Otherwise it returns the body bytes read from the
     * origin so far, including bytes from attempts that were later abandoned.
     */
    public static long received(Object host) {
        synchronized (SESSIONS) {
            Session session = SESSIONS.get(host);
            return session == null ? -1L : session.bytes.get();
        }
    }

    static boolean hls(String original) {
        try {
            URL parsed = new URL(original);
            return parsed.getUserInfo() == null && (parsed.getProtocol().equals("http") || parsed.getProtocol().equals("https"))
                    && parsed.getPath().toLowerCase(Locale.US).endsWith(".m3u8");
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Polled by the accept loop and before and during fetches. A false result stops serving.
     */
    interface Gate { boolean allowed(); }

    /**
     * Lives from construction until close(). The maps and nextId are guarded by the Session's own
     * monitor through the synchronized url() and the block in serve.
     */
    static final class Session {
        /**
         * 12 MiB cap on a buffered body. A larger body is sent to the client as a redirect
         * instead.
         */
        static final int MAX_SEGMENT_BYTES = 12 * 1024 * 1024;

        /**
         * Two threads and two permits. A third concurrent client is closed at once rather than
         * queued.
         */
        final ExecutorService workers = Executors.newFixedThreadPool(2);
        final Semaphore slots = new Semaphore(2);
        /**
         * Access order plus the eviction loop in url() make this an LRU from id to origin URL.
         */
        final Map<String, String> resources = new LinkedHashMap<>(16, 0.75f, true);
        /**
         * Reverse map, so registering the same origin URL twice returns the same id.
         */
        final Map<String, String> ids = new HashMap<>();
        final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());
        final Set<HttpURLConnection> upstreams = Collections.synchronizedSet(new HashSet<HttpURLConnection>());
        /**
         * Per-session cookie store, so cookies set by one origin response are replayed on later
         * fetches and redirect hops of the same session.
         */
        final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        final AtomicLong bytes = new AtomicLong();
        final String secret;
        final ServerSocket listener;
        final Gate gate;
        int nextId;
        volatile boolean active = true;

        /**
         * Builds a 32-hex-character secret from 16 random bytes, binds the listener, registers the
         * original URL as id 0, then starts the accept thread.
         */
        Session(String original, Gate gate) throws IOException {
            this.gate = gate;
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            StringBuilder builder = new StringBuilder();
            for (byte value : random) builder.append(String.format(Locale.US, "%02x", value & 0xff));
            secret = builder.toString();
            // Port 0 picks a free ephemeral port, with a backlog of 8, bound to the loopback
            // address only.
            listener = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            // accept() wakes at least once a second, so the loop can notice that the session
            // became inactive or the gate closed.
            listener.setSoTimeout(1000);
            url(original);
            Thread thread = new Thread(new Runnable() {
                @Override public void run() { accept(); }
            }, "Panel HLS delivery");
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * Rejects CR or LF, so the URL cannot break the response headers, and rejects non-HTTP(S)
         * schemes with IOException. Manifest rewriting relies on that exception to pass other
         * schemes through.
         */
        synchronized String url(String original) throws IOException {
            if (original.indexOf('\r') >= 0 || original.indexOf('\n') >= 0) throw new IOException("Invalid media URL");
            URL parsed = new URL(original);
            if (!parsed.getProtocol().equals("http") && !parsed.getProtocol().equals("https")) throw new IOException("Unsupported media protocol");
            String id = ids.get(original);
            if (id == null) {
                String path = parsed.getPath();
                // For "/live/seg12.ts" the id becomes "<n>.ts". For "/a.b/seg" the suffix ".b/seg"
                // fails the pattern, as do suffixes over six characters, so the id is just the
                // number.
                int separator = path.lastIndexOf('.');
                String extension = separator < 0 ? "" : path.substring(separator);
                if (!extension.matches("\\.[A-Za-z0-9]{1,6}")) extension = "";
                id = Integer.toString(nextId++) + extension;
                resources.put(id, original);
                ids.put(original, id);
            } else {
                // Touch the entry so the access-ordered map keeps it recent.
                resources.get(id);
            }
            // Evicts the least recently used entries beyond 4096 from both maps. A URL evicted
            // this way gets a fresh id if it is registered again.
            while (resources.size() > 4096) {
                Iterator<Map.Entry<String, String>> iterator = resources.entrySet().iterator();
                Map.Entry<String, String> removed = iterator.next();
                iterator.remove();
                ids.remove(removed.getValue());
            }
            return "http://127.0.0.1:" + listener.getLocalPort() + "/" + secret + "/" + id;
        }

        /**
         * Runs on the daemon thread until close() clears active. Accept timeouts land in the
         * IOException branch, which is where the gate is polled.
         */
        void accept() {
            while (active) {
                try {
                    final Socket client = listener.accept();
                    client.setSoTimeout(10000);
                    // The permit is taken before the client is recorded. Both paths below, the
                    // worker's finally or a rejected submit, remove the client, close it and
                    // release the permit exactly once.
                    if (!slots.tryAcquire()) { client.close(); continue; }
                    clients.add(client);
                    try {
                        workers.execute(new Runnable() {
                            @Override public void run() {
                                try { serve(client); }
                                finally {
                                    clients.remove(client);
                                    try { client.close(); } catch (IOException ignored) { }
                                    slots.release();
                                }
                            }
                        });
                    } catch (RejectedExecutionException exception) {
                        // shutdownNow during close() makes execute reject, so the permit must be
                        // returned here.
                        clients.remove(client);
                        client.close();
                        slots.release();
                    }
                } catch (IOException exception) {
                    // A closed listener throws here, and the inactive flag tells that apart from a
                    // timeout.
                    if (!active) return;
                    if (!gate.allowed()) { close(); return; }
                }
            }
        }

        /**
         * Handles one GET: it validates the request, fetches through fetch(), rewrites playlists,
         * then writes a single response and lets the caller close the socket.
         */
        void serve(Socket client) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                String firstLine = reader.readLine();
                // A missing or over-long request line closes the connection without any response.
                if (firstLine == null || firstLine.length() > 2048) return;
                String[] request = firstLine.split(" ");
                if (request.length < 2 || !request[0].equals("GET")) { error(client, HttpURLConnection.HTTP_BAD_METHOD); return; }
                String prefix = "/" + secret + "/";
                // Paths without the session secret, and ids not (or no longer) in the LRU, both
                // answer 404.
                if (!request[1].startsWith(prefix)) { error(client, HttpURLConnection.HTTP_NOT_FOUND); return; }
                String original;
                synchronized (this) { original = resources.get(request[1].substring(prefix.length())); }
                if (original == null) { error(client, HttpURLConnection.HTTP_NOT_FOUND); return; }

                String range = null;
                String agent = null;
                int headerBytes = 0;
                String line;
                // Only Range and User-Agent are kept. The total header size is counted without
                // line endings, and going past 16384 characters drops the connection silently.
                while ((line = reader.readLine()) != null && !line.isEmpty()) {
                    headerBytes += line.length();
                    if (headerBytes > 16384) return;
                    int colon = line.indexOf(':');
                    if (colon < 0) continue;
                    String name = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    if (name.equalsIgnoreCase("Range")) range = value;
                    if (name.equalsIgnoreCase("User-Agent")) agent = value;
                }
                // Only single "bytes=start-" or "bytes=start-end" ranges are forwarded.
                // "bytes=-500" or lists get 416.
                if (range != null && !range.matches("bytes=[0-9]+-[0-9]*")) { error(client, 416); return; }
                // Checked again because the gate may have closed while the headers were being
                // read.
                if (!active || !gate.allowed()) { error(client, HttpURLConnection.HTTP_FORBIDDEN); return; }

                Reply reply = fetch(original, range, agent);
                // A 302 here means the body was too large, or the origin's own 302 came after the
                // redirect limit. Either way the client is sent straight to the original URL.
                if (reply.code == HttpURLConnection.HTTP_MOVED_TEMP) {
                    OutputStream output = client.getOutputStream();
                    output.write(("HTTP/1.1 302 Found\r\nLocation: " + original
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                    return;
                }
                if (reply.code != HttpURLConnection.HTTP_OK && reply.code != HttpURLConnection.HTTP_PARTIAL) { error(client, reply.code); return; }

                // Only bodies under 2 MiB are decoded and checked for a playlist. Larger ones pass
                // through as bytes.
                String text = reply.data.length < 2 * 1024 * 1024 ? new String(reply.data, "UTF-8") : "";
                if (text.startsWith("\uFEFF")) text = text.substring(1);
                if (text.startsWith("#EXTM3U")) {
                    StringBuilder manifest = new StringBuilder();
                    // Child URIs are resolved against the final URL after redirects, then
                    // registered. A URI attribute of another scheme (a key's "skd:" or "data:")
                    // is passed on as it is. Blank lines are dropped and line endings become "\n".
                    for (String manifestLine : text.split("\\r?\\n")) {
                        if (manifestLine.startsWith("#")) {
                            Matcher matcher = URI_ATTRIBUTE.matcher(manifestLine);
                            StringBuffer replaced = new StringBuffer();
                            while (matcher.find()) {
                                String child;
                                try { child = url(new URL(new URL(reply.base), matcher.group(1)).toString()); }
                                catch (IOException otherScheme) { child = matcher.group(1); }
                                matcher.appendReplacement(replaced, Matcher.quoteReplacement("URI=\"" + child + "\""));
                            }
                            matcher.appendTail(replaced);
                            manifest.append(replaced);
                        } else if (!manifestLine.trim().isEmpty()) {
                            String child = new URL(new URL(reply.base), manifestLine.trim()).toString();
                            manifest.append(url(child));
                        }
                        manifest.append('\n');
                    }
                    reply.data = manifest.toString().getBytes("UTF-8");
                    reply.type = "application/vnd.apple.mpegurl";
                    // The rewritten body no longer matches the origin's byte range, so it is sent
                    // as a full 200 without Content-Range.
                    reply.code = HttpURLConnection.HTTP_OK;
                    reply.range = null;
                }
                // The playlist rewrite can take time, so the gate is checked once more before
                // anything is written.
                if (!active || !gate.allowed()) { error(client, HttpURLConnection.HTTP_FORBIDDEN); return; }

                OutputStream output = client.getOutputStream();
                // The status comes from the origin (200 or 206). Cache-Control: no-store keeps the
                // client from reusing tokenized responses.
                String headers = "HTTP/1.1 " + reply.code + " OK\r\nContent-Type: " + reply.type
                        + "\r\nContent-Length: " + reply.data.length
                        + "\r\nConnection: close\r\nCache-Control: no-store\r\n";
                if (reply.range != null) headers += "Content-Range: " + reply.range + "\r\n";
                output.write((headers + "\r\n").getBytes("ISO-8859-1"));
                output.write(reply.data);
                output.flush();
            } catch (IOException exception) {
                // Any failure, including an exhausted fetch or an unparsable playlist line,
                // becomes 502. A write error here is ignored because the socket is closed next.
                try { error(client, HttpURLConnection.HTTP_BAD_GATEWAY); } catch (IOException ignored) { }
            } catch (RuntimeException exception) {
                try { error(client, HttpURLConnection.HTTP_BAD_GATEWAY); } catch (IOException ignored) { }
            }
        }

        /**
         * Makes up to four attempts, each following at most five redirects by hand. Transient
         * status codes, I/O errors and bad redirects count as failures, and the last failure is
         * rethrown.
         */
        Reply fetch(String original, String range, String agent) throws IOException {
            IOException failure = null;
            // The loop stops early once the session closes or the gate denies access.
            for (int attempt = 0; attempt < 4 && active && gate.allowed(); attempt++) {
                String current = original;
                HttpURLConnection connection = null;
                try {
                    for (int redirect = 0; ; redirect++) {
                        connection = (HttpURLConnection) new URL(current).openConnection();
                        upstreams.add(connection);
                        connection.setInstanceFollowRedirects(false);
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(12000);
                        connection.setUseCaches(false);
                        // An identity encoding keeps Content-Length equal to the bytes read, which
                        // the completeness check and the size cap depend on.
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        if (agent != null) connection.setRequestProperty("User-Agent", agent);
                        if (range != null) connection.setRequestProperty("Range", range);
                        URI upstream = URI.create(current);
                        // Cookies are attached by hand for each hop, because automatic redirects
                        // are off and each hop's URI selects its own cookies.
                        for (Map.Entry<String, List<String>> header : cookies.get(upstream, Collections.<String, List<String>>emptyMap()).entrySet())
                            for (String value : header.getValue()) connection.addRequestProperty(header.getKey(), value);
                        int code = connection.getResponseCode();
                        // Stores the cookies from every response, redirects included, before
                        // deciding what to do next.
                        cookies.put(upstream, connection.getHeaderFields());
                        String location = connection.getHeaderField("Location");
                        boolean redirected = code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                                || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308;
                        // On the sixth redirect response, or one without Location, the code is
                        // returned as it is.
                        if (redirected && location != null && redirect < 5) {
                            URL next = new URL(connection.getURL(), location);
                            if (!next.getProtocol().equals("http") && !next.getProtocol().equals("https"))
                                throw new IOException("Invalid media redirect");
                            current = next.toString();
                            upstreams.remove(connection);
                            connection.disconnect();
                            connection = null;
                            continue;
                        }
                        // 408, 500, 502, 503 and 504 are thrown so that the outer loop retries
                        // them.
                        if (code == HttpURLConnection.HTTP_CLIENT_TIMEOUT || code == HttpURLConnection.HTTP_INTERNAL_ERROR
                                || code == HttpURLConnection.HTTP_BAD_GATEWAY || code == HttpURLConnection.HTTP_UNAVAILABLE
                                || code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) throw new IOException("Transient media response " + code);

                        Reply reply = new Reply();
                        reply.code = code;
                        // Other codes, such as 404, produce a Reply without data, and serve
                        // answers with that code.
                        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                            reply.base = connection.getURL().toString();
                            reply.range = connection.getHeaderField("Content-Range");
                            reply.type = connection.getContentType();
                            if (reply.type == null) reply.type = "application/octet-stream";
                            // Oversized bodies are handed back as a redirect to the origin.
                            long length = connection.getContentLength();
                            if (length > MAX_SEGMENT_BYTES) { reply.code = HttpURLConnection.HTTP_MOVED_TEMP; return reply; }
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            InputStream input = connection.getInputStream();
                            byte[] chunk = new byte[32 * 1024];
                            int count;
                            while ((count = input.read(chunk)) != -1) {
                                if (!active || !gate.allowed()) throw new IOException("Playback ended");
                                if (buffer.size() + count > MAX_SEGMENT_BYTES) { reply.code = HttpURLConnection.HTTP_MOVED_TEMP; return reply; }
                                buffer.write(chunk, 0, count);
                                bytes.addAndGet(count);
                            }
                            input.close();
                            // Content-Length is -1 when unknown, which skips this check. A short
                            // body is treated as a failure and retried.
                            if (length >= 0L && buffer.size() != length) throw new IOException("Incomplete media segment");
                            reply.data = buffer.toByteArray();
                        }
                        return reply;
                    }
                } catch (IOException exception) {
                    failure = exception;
                } finally {
                    if (connection != null) {
                        upstreams.remove(connection);
                        connection.disconnect();
                    }
                }
                // The backoff is 250, 500 and 1000 ms after the first three attempts, with no wait
                // after the fourth. An interrupt from shutdownNow ends the retries.
                if (attempt < 3 && active && gate.allowed()) {
                    try {
                        Thread.sleep(250L << attempt);
                    } catch (InterruptedException exception) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            // With no failure recorded, the loop ended because the session or gate stopped it
            // before any attempt completed.
            throw failure == null ? new IOException("Playback ended") : failure;
        }

        /**
         * Writes a header-only response with the given status. The reason phrase is the same for
         * every code.
         */
        void error(Socket client, int code) throws IOException {
            OutputStream output = client.getOutputStream();
            output.write(("HTTP/1.1 " + code + " Media unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        }

        /**
         * Idempotent: clearing active first stops the accept loop and makes fetches and serves
         * bail out at their next check.
         */
        void close() {
            active = false;
            try { listener.close(); } catch (IOException ignored) { }
            synchronized (clients) {
                for (Socket client : clients) try { client.close(); } catch (IOException ignored) { }
            }
            // Interrupts the workers, which ends any backoff sleep.
            workers.shutdownNow();
            // Disconnects in-flight origin connections on a separate daemon thread, so the caller
            // does not wait on them. The set is copied under its lock because workers remove
            // entries concurrently.
            Thread cleanup = new Thread(new Runnable() {
                @Override public void run() {
                    HttpURLConnection[] pending;
                    synchronized (upstreams) { pending = upstreams.toArray(new HttpURLConnection[0]); }
                    for (HttpURLConnection connection : pending) connection.disconnect();
                }
            }, "Panel HLS cleanup");
            cleanup.setDaemon(true);
            cleanup.start();
        }
    }

    /**
     * Mutable result passed from fetch to serve, which overwrites it when rewriting a playlist.
     */
    static final class Reply {
        int code;
        /**
         * Final URL after redirects, used to resolve relative playlist entries. It is set only for
         * 200 and 206.
         */
        String base;
        String range;
        String type;
        byte[] data;
    }
}
