/*
 * Stand-in for the ad server, which cannot be had here. It is not the real service: it answers the
 * SDK's requests (placement config, ads, video ads, tracking, images, videos, templates, APKs and
 * click redirects) from the request and the inventory file stubs/inventory.json, and records every
 * tracking hit. Point the SDK at it with the JVM settings http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port>; it then receives the SDK's absolute URLs and answers them by path. Its
 * HTTPS side is a proxy too (https.proxyHost=127.0.0.1, https.proxyPort=<TLS port>): it takes each
 * CONNECT, ends TLS with a certificate for the SDK's host, made with the JDK's keytool at start,
 * and hands the requests to the same handler. useAsProxy() makes all these settings and trusts the
 * certificate. It reads and writes
 * JSON with org.json, which the test class path (android-all) holds.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class AdServerStub {
    /** The host the SDK's URLs name; every URL the stand-in hands out uses it too. */
    public static final String BASE = "http://api.adplatform.example";

    private final JSONObject inventory;
    private final HttpServer server;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private final SSLContext sslContext;
    private final ServerSocket tlsProxy;

    public AdServerStub(int port, Path inventoryFile) throws IOException, JSONException {
        inventory = new JSONObject(new String(Files.readAllBytes(inventoryFile), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        sslContext = makeSslContext();
        tlsProxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptTunnels, "stub-https");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends this JVM's HTTP and HTTPS requests to the stand-in and trusts its certificate. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tlsProxy.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    /** A key pair and certificate for the SDK's host, from the JDK's keytool, in a temporary PKCS12 file. */
    private static SSLContext makeSslContext() throws IOException {
        Path file = Files.createTempFile("adserver", ".p12");
        Files.delete(file);
        char[] password = "stubpass".toCharArray();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        String host = URI.create(BASE).getHost();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=" + host,
                "-ext", "SAN=dns:" + host, "-storetype", "PKCS12",
                "-keystore", file.toString(), "-storepass", new String(password)).redirectErrorStream(true).start();
        try {
            readAll(process.getInputStream());
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                store.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    /** Each CONNECT gets its TLS ended here and its requests passed on to the HTTP side. */
    private void acceptTunnels() {
        while (!tlsProxy.isClosed()) {
            try {
                Socket client = tlsProxy.accept();
                Thread thread = new Thread(() -> tunnel(client), "stub-tunnel");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), port())) {
            InputStream in = client.getInputStream();
            // the CONNECT request ends with an empty line
            for (int last = 0, c; last != 0x0D0A0D0A; last = (last << 8) | c) {
                if ((c = in.read()) < 0) {
                    return;
                }
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(client, null, client.getPort(), true);
            tls.setUseClientMode(false);
            Thread back = new Thread(() -> pipe(plain, tls), "stub-tunnel-back");
            back.setDaemon(true);
            back.start();
            pipe(tls, plain);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    /** The tracking URLs hit so far, as path and query, in the order they came. */
    public List<String> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    public void stop() throws IOException {
        tlsProxy.close();
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/platform/config")) {
                JSONArray units = inventory.getJSONObject("placements").optJSONArray(query.get("placement_id"));
                if (units == null) {
                    send(exchange, 404, "text/plain", "unknown placement");
                } else {
                    send(exchange, 200, "application/json", units.toString());
                }
            } else if (path.equals("/v3/ads")) {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if (!request.has("publisher_id")) {
                    send(exchange, 400, "text/plain", "publisher_id missing");
                } else {
                    send(exchange, 200, "application/json", answerAds(request.getJSONObject("imp")).toString());
                }
            } else if (path.equals("/v3/video")) {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                send(exchange, 200, "application/json", answerVideo(request.getJSONObject("imp")).toString());
            } else if (path.startsWith("/track/")) {
                hits.add(uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery());
                send(exchange, 200, "text/plain", "ok");
            } else if (path.equals("/trackers")) {
                send(exchange, 200, "text/plain", String.join("\n", hits()));
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", png(name(path, ".png")));
            } else if (path.startsWith("/video/")) {
                send(exchange, 200, "video/mp4", mp4(find("videos", name(path, ".mp4")).getString("id")));
            } else if (path.startsWith("/apk/")) {
                send(exchange, 200, "application/vnd.android.package-archive", apk(name(path, ".apk")));
            } else if (path.startsWith("/template/")) {
                JSONObject video = find("videos", name(path, ".html"));
                send(exchange, 200, "text/html", "<html><body><h1>" + video.opt("title") + "</h1>"
                        + "<a href=\"nbt://click\">" + video.opt("call_to_action") + "</a> "
                        + "<a href=\"nbt://close\">Close</a></body></html>");
            } else if (path.startsWith("/landing/")) {
                send(exchange, 200, "text/html", "<html><body>Landing page of " + name(path, "") + "</body></html>");
            } else if (path.startsWith("/click/")) {
                JSONObject ad = find(null, name(path, ""));
                String store = "https://play.google.com/store/apps/details?id=" + ad.opt("package")
                        + "&referrer=" + URLEncoder.encode("utm_source=adsdk&utm_campaign=" + ad.opt("id"), "UTF-8");
                exchange.getResponseHeaders().set("Location", store);
                exchange.sendResponseHeaders(302, -1);
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException | JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Up to imp.amount ads of imp.ad_type for imp.slot_id, in inventory order. */
    private JSONObject answerAds(JSONObject imp) throws JSONException {
        String slot = imp.optString("slot_id");
        int type = imp.getInt("ad_type");
        int amount = imp.getInt("amount");
        JSONArray ads = new JSONArray();
        JSONArray inventoryAds = inventory.getJSONArray("ads");
        for (int i = 0; i < inventoryAds.length(); i++) {
            JSONObject ad = inventoryAds.getJSONObject(i);
            if (ads.length() < amount && slot.equals(ad.getString("slot")) && type == ad.getInt("type")) {
                ads.put(toAd(ad));
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("request_id", slot + "-" + System.nanoTime());
        answer.put("settings", inventory.getJSONObject("settings").optJSONObject(slot));
        answer.put("ads", ads);
        return answer;
    }

    private JSONObject toAd(JSONObject ad) throws JSONException {
        String id = ad.getString("id");
        JSONObject out = new JSONObject();
        out.put("ad_id", id);
        out.put("type", ad.opt("type"));
        out.put("creative", ad.opt("creative"));
        out.put("package_name", ad.opt("package"));
        out.put("source", ad.opt("source"));
        JSONObject creative = new JSONObject();
        creative.put("click_trackers", new JSONArray().put(BASE + "/track/click/" + id));
        creative.put("impression_trackers", new JSONArray().put(BASE + "/track/impression/" + id));
        if ("richmedia".equals(ad.opt("creative"))) {
            creative.put("width", ad.opt("width"));
            creative.put("height", ad.opt("height"));
            creative.put("html", ad.has("html") ? ad.opt("html")
                    : "<html><body style=\"margin:0;background:#" + ad.opt("cover") + "\">"
                    + "<a href=\"" + BASE + "/click/" + id + "\" style=\"color:#FFFFFF\">" + ad.opt("title") + "</a>"
                    + "<button onclick=\"mraid.open('" + BASE + "/landing/" + id + "')\">"
                    + ad.opt("call_to_action") + "</button></body></html>");
            out.put("richmedia", creative);
        } else {
            for (String key : new String[]{"title", "description", "category", "call_to_action", "click_type"}) {
                creative.put(key, ad.opt(key));
            }
            creative.put("icon_url", BASE + "/img/" + ad.opt("icon") + ".png");
            creative.put("cover_url", BASE + "/img/" + ad.opt("cover") + ".png");
            creative.put("landing_url", BASE + ("store".equals(ad.opt("landing")) ? "/click/" : "/landing/") + id);
            creative.put("download_url", ad.optBoolean("download") ? BASE + "/apk/" + ad.opt("package") + ".apk" : "");
            out.put("native", creative);
        }
        return out;
    }

    /** The first video of the inventory for imp.slot_id; no "video" object when there is none. */
    private JSONObject answerVideo(JSONObject imp) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("ad_type", "video");
        JSONArray videos = inventory.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if (imp.optString("slot_id").equals(video.getString("slot"))) {
                String id = video.getString("id");
                String track = BASE + "/track/video/" + id + "/";
                JSONObject out = new JSONObject();
                for (String key : new String[]{"title", "description", "category", "call_to_action", "skippable", "duration"}) {
                    out.put(key, video.opt(key));
                }
                out.put("icon_url", BASE + "/img/" + video.opt("icon") + ".png");
                out.put("cover_url", BASE + "/img/" + video.opt("cover") + ".png");
                out.put("template_url", BASE + "/template/" + id + ".html");
                out.put("video_file_url", BASE + "/video/" + video.optString("file", id + ".mp4"));
                out.put("click_url", BASE + "/click/" + id);
                out.put("landing_page_url", BASE + "/landing/" + id);
                out.put("play_time_urls", new JSONArray().put(track + "playtime?played={PLAT_TIME}&total={PLAT_TOTAL_TIME}"));
                out.put("click_trackers", new JSONArray().put(track + "click"));
                out.put("impression_trackers", new JSONArray().put(track + "impression"));
                JSONObject reward = new JSONObject();
                reward.put("type", video.opt("reward_type"));
                reward.put("amount", video.opt("reward_amount"));
                out.put("reward", reward);
                JSONObject tracking = new JSONObject();
                for (String event : new String[]{"impression", "start", "first_quartile", "midpoint", "third_quartile",
                        "complete", "skip", "error"}) {
                    tracking.put(event, new JSONArray().put(track + event));
                }
                JSONObject vast = new JSONObject();
                vast.put("skip_offset", video.opt("skip_offset"));
                vast.put("duration", video.opt("duration"));
                vast.put("tracking", tracking);
                out.put("vast", vast);
                answer.put("ad_id", id);
                answer.put("package_name", video.opt("package"));
                answer.put("video", out);
                break;
            }
        }
        return answer;
    }

    private JSONObject find(String list, String id) throws JSONException {
        for (String name : list == null ? new String[]{"ads", "videos"} : new String[]{list}) {
            JSONArray items = inventory.getJSONArray(name);
            for (int i = 0; i < items.length(); i++) {
                if (id.equals(items.getJSONObject(i).getString("id"))) {
                    return items.getJSONObject(i);
                }
            }
        }
        throw new IllegalArgumentException("no ad " + id);
    }

    private static byte[] png(String rgb) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int color = Integer.parseInt(rgb, 16);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An MP4 file of an ftyp box and an mdat box whose payload names the video. */
    private static byte[] mp4(String id) {
        byte[] payload = ("video " + id).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1));
        box(out, "mdat", payload);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] payload) {
        int size = 8 + payload.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write(type.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        out.write(payload, 0, payload.length);
    }

    /** A zip archive holding one entry that names the package. */
    private static byte[] apk(String pkg) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("package.txt"));
            zip.write(pkg.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String name(String path, String suffix) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.endsWith(suffix) ? last.substring(0, last.length() - suffix.length()) : last;
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    result.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"),
                            URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
