/*
 * Stand-in for the ad server, which cannot be had here. It is not the real service: it answers the
 * SDK's requests (placement config, ads, video ads, tracking, images, videos, templates, APKs and
 * click redirects) from the request and the inventory file stubs/inventory.json, and records every
 * tracking hit. Point the SDK at it with the JVM settings http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port>; it then receives the SDK's absolute URLs and answers them by path.
 *
 * Run by itself: java stubs/adserver/AdServerStub.java [port] [inventory]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class AdServerStub {
    /** The host the SDK's URLs name; every URL the stand-in hands out uses it too. */
    public static final String BASE = "http://api.adplatform.example";

    private final Map<String, Object> inventory;
    private final HttpServer server;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    public AdServerStub(int port, Path inventoryFile) throws IOException {
        inventory = asMap(new Json(new String(Files.readAllBytes(inventoryFile), StandardCharsets.UTF_8)).value());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The tracking URLs hit so far, as path and query, in the order they came. */
    public List<String> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/inventory.json");
        AdServerStub stub = new AdServerStub(port, file);
        System.out.println("ad server stand-in on 127.0.0.1:" + stub.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/platform/config")) {
                Object units = asMap(inventory.get("placements")).get(query.get("placement_id"));
                if (units == null) {
                    send(exchange, 404, "text/plain", "unknown placement");
                } else {
                    send(exchange, 200, "application/json", Json.write(units));
                }
            } else if (path.equals("/v3/ads")) {
                Map<String, Object> request = asMap(new Json(new String(body, StandardCharsets.UTF_8)).value());
                if (!request.containsKey("publisher_id")) {
                    send(exchange, 400, "text/plain", "publisher_id missing");
                } else {
                    send(exchange, 200, "application/json", Json.write(answerAds(asMap(request.get("imp")))));
                }
            } else if (path.equals("/v3/video")) {
                Map<String, Object> request = asMap(new Json(new String(body, StandardCharsets.UTF_8)).value());
                send(exchange, 200, "application/json", Json.write(answerVideo(asMap(request.get("imp")))));
            } else if (path.startsWith("/track/")) {
                hits.add(uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery());
                send(exchange, 200, "text/plain", "ok");
            } else if (path.equals("/trackers")) {
                send(exchange, 200, "text/plain", String.join("\n", hits()));
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", png(name(path, ".png")));
            } else if (path.startsWith("/video/")) {
                send(exchange, 200, "video/mp4", mp4(name(path, ".mp4")));
            } else if (path.startsWith("/apk/")) {
                send(exchange, 200, "application/vnd.android.package-archive", apk(name(path, ".apk")));
            } else if (path.startsWith("/template/")) {
                Map<String, Object> video = find("videos", name(path, ".html"));
                send(exchange, 200, "text/html", "<html><body><h1>" + video.get("title") + "</h1>"
                        + "<a href=\"nbt://click\">" + video.get("call_to_action") + "</a> "
                        + "<a href=\"nbt://close\">Close</a></body></html>");
            } else if (path.startsWith("/landing/")) {
                send(exchange, 200, "text/html", "<html><body>Landing page of " + name(path, "") + "</body></html>");
            } else if (path.startsWith("/click/")) {
                Map<String, Object> ad = find(null, name(path, ""));
                String store = "https://play.google.com/store/apps/details?id=" + ad.get("package")
                        + "&referrer=" + URLEncoder.encode("utm_source=adsdk&utm_campaign=" + ad.get("id"), "UTF-8");
                exchange.getResponseHeaders().set("Location", store);
                exchange.sendResponseHeaders(302, -1);
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Up to imp.amount ads of imp.ad_type for imp.slot_id, in inventory order. */
    private Map<String, Object> answerAds(Map<String, Object> imp) {
        String slot = String.valueOf(imp.get("slot_id"));
        int type = ((Number) imp.get("ad_type")).intValue();
        int amount = ((Number) imp.get("amount")).intValue();
        List<Object> ads = new ArrayList<>();
        for (Object item : asList(inventory.get("ads"))) {
            Map<String, Object> ad = asMap(item);
            if (ads.size() < amount && slot.equals(ad.get("slot")) && type == ((Number) ad.get("type")).intValue()) {
                ads.add(toAd(ad));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("request_id", slot + "-" + System.nanoTime());
        Object settings = asMap(inventory.get("settings")).get(slot);
        if (settings != null) {
            answer.put("settings", settings);
        }
        answer.put("ads", ads);
        return answer;
    }

    private Map<String, Object> toAd(Map<String, Object> ad) {
        String id = String.valueOf(ad.get("id"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ad_id", id);
        out.put("type", ad.get("type"));
        out.put("creative", ad.get("creative"));
        out.put("package_name", ad.get("package"));
        out.put("source", ad.get("source"));
        Map<String, Object> creative = new LinkedHashMap<>();
        creative.put("click_trackers", Collections.singletonList(BASE + "/track/click/" + id));
        creative.put("impression_trackers", Collections.singletonList(BASE + "/track/impression/" + id));
        if ("richmedia".equals(ad.get("creative"))) {
            creative.put("width", ad.get("width"));
            creative.put("height", ad.get("height"));
            creative.put("html", ad.containsKey("html") ? ad.get("html")
                    : "<html><body style=\"margin:0;background:#" + ad.get("cover") + "\">"
                    + "<a href=\"" + BASE + "/click/" + id + "\" style=\"color:#FFFFFF\">" + ad.get("title") + "</a>"
                    + "<button onclick=\"mraid.open('" + BASE + "/landing/" + id + "')\">"
                    + ad.get("call_to_action") + "</button></body></html>");
            out.put("richmedia", creative);
        } else {
            creative.put("title", ad.get("title"));
            creative.put("description", ad.get("description"));
            creative.put("category", ad.get("category"));
            creative.put("call_to_action", ad.get("call_to_action"));
            creative.put("icon_url", BASE + "/img/" + ad.get("icon") + ".png");
            creative.put("cover_url", BASE + "/img/" + ad.get("cover") + ".png");
            creative.put("click_type", ad.get("click_type"));
            creative.put("landing_url", BASE + ("store".equals(ad.get("landing")) ? "/click/" : "/landing/") + id);
            creative.put("download_url", Boolean.TRUE.equals(ad.get("download")) ? BASE + "/apk/" + ad.get("package") + ".apk" : "");
            out.put("native", creative);
        }
        return out;
    }

    /** The first video of the inventory for imp.slot_id; no "video" object when there is none. */
    private Map<String, Object> answerVideo(Map<String, Object> imp) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ad_type", "video");
        for (Object item : asList(inventory.get("videos"))) {
            Map<String, Object> video = asMap(item);
            if (String.valueOf(imp.get("slot_id")).equals(video.get("slot"))) {
                String id = String.valueOf(video.get("id"));
                String track = BASE + "/track/video/" + id + "/";
                Map<String, Object> out = new LinkedHashMap<>();
                for (String key : new String[]{"title", "description", "category", "call_to_action", "skippable", "duration"}) {
                    out.put(key, video.get(key));
                }
                out.put("icon_url", BASE + "/img/" + video.get("icon") + ".png");
                out.put("cover_url", BASE + "/img/" + video.get("cover") + ".png");
                out.put("template_url", BASE + "/template/" + id + ".html");
                out.put("video_file_url", BASE + "/video/" + id + ".mp4");
                out.put("click_url", BASE + "/click/" + id);
                out.put("landing_page_url", BASE + "/landing/" + id);
                out.put("play_time_urls", Collections.singletonList(track + "playtime?played={PLAT_TIME}&total={PLAT_TOTAL_TIME}"));
                out.put("click_trackers", Collections.singletonList(track + "click"));
                out.put("impression_trackers", Collections.singletonList(track + "impression"));
                Map<String, Object> reward = new LinkedHashMap<>();
                reward.put("type", video.get("reward_type"));
                reward.put("amount", video.get("reward_amount"));
                out.put("reward", reward);
                Map<String, Object> tracking = new LinkedHashMap<>();
                for (String event : new String[]{"impression", "start", "first_quartile", "midpoint", "third_quartile",
                        "complete", "skip", "error"}) {
                    tracking.put(event, Collections.singletonList(track + event));
                }
                Map<String, Object> vast = new LinkedHashMap<>();
                vast.put("skip_offset", video.get("skip_offset"));
                vast.put("duration", video.get("duration"));
                vast.put("tracking", tracking);
                out.put("vast", vast);
                answer.put("ad_id", id);
                answer.put("package_name", video.get("package"));
                answer.put("video", out);
                break;
            }
        }
        return answer;
    }

    private Map<String, Object> find(String list, String id) {
        for (String name : list == null ? new String[]{"ads", "videos"} : new String[]{list}) {
            for (Object item : asList(inventory.get(name))) {
                if (id.equals(asMap(item).get("id"))) {
                    return asMap(item);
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

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return value == null ? Collections.<String, Object>emptyMap() : (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object value) {
        return value == null ? Collections.emptyList() : (List<Object>) value;
    }

    /** A small JSON reader and writer: objects, arrays, strings, numbers, booleans and null. */
    static final class Json {
        private final String text;
        private int pos;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                skip();
                if (text.charAt(pos) == '}') {
                    pos++;
                    return map;
                }
                do {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                } while (text.charAt(pos++) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                skip();
                if (text.charAt(pos) == ']') {
                    pos++;
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (text.charAt(pos++) == ',');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c = text.charAt(pos++); c != '"'; c = text.charAt(pos++)) {
                if (c == '\\') {
                    c = text.charAt(pos++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                        pos += 4;
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 't') {
                        c = '\t';
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }

        private void expect(char c) {
            if (text.charAt(pos++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (pos - 1));
            }
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(entry.getKey())).append(':').append(write(entry.getValue()));
                }
                return sb.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object item : (List<?>) value) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(item));
                }
                return sb.append(']').toString();
            }
            if (value instanceof String) {
                StringBuilder sb = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                return sb.append('"').toString();
            }
            return String.valueOf(value);
        }
    }
}
