// Stands in for the ad server of the com.elvador.ad SDK (configs, banner and native ads, reports, pings, images).
package com.elvador.ad.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers on 127.0.0.1 at a free port; start() sets the "elvador.ad.server" property the SDK reads.
 * Every request is logged in requests as "METHOD /path?query body".
 * GET  /config?key=K&suffix=S  one own (998) ration for K, rotating every rotateSeconds
 * POST /agent/bid?type=T       one text banner for the form's aid; with st=3 one image interstitial,
 *                              with st=4 one image splash (clickable all over, 1 s to skip, 3 s shown)
 * GET  /agent/vast?aid=A&posId=P  a VAST 3.0 document: one linear ad with skip offset, tracking,
 *                              clicks, an icon and a companion; its media file is /media/A.mp4
 * GET  /media/NAME             a few bytes standing for a video file
 * POST .../nusoap_agent1.php    the old banner views' XML ad (nusoap_agent2.php takes their reports)
 * POST /agent/native           as many native ads as the form's ac asks for; every second native ad handed out
 *                              (the 2nd, 4th, ...) is a download ad (act 2) whose package is /apk/ID.apk
 * GET  /apk/NAME               a few bytes standing for an app package
 * GET  /report, /ping, /agent/display, /agent/click, /landing   "ok"
 * GET  /img/NAME.png           a small square PNG coloured from NAME
 * With bidDelayMillis set, /agent/bid answers that much later (a slow network); with
 * firstNativeWithoutId set, the first native ad of each answer has no "aic"; with companionPage
 * set, the VAST companion is that page (an IFrameResource) instead of its image.
 * With fill false, ad requests get {"res":0,"msg":"no_fill"} and /agent/vast a VAST document with no ad.
 */
public class AdServer {
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    public static volatile int rotateSeconds = 30;
    public static volatile boolean fill = true;
    public static volatile long bidDelayMillis = 0;
    public static volatile boolean firstNativeWithoutId = false;
    public static volatile String companionPage = null;
    private static final AtomicInteger serial = new AtomicInteger();
    private static final AtomicInteger nativeCount = new AtomicInteger();
    private static HttpServer server;

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", AdServer::handle);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("elvador.ad.server", base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
        Map<String, String> params = parse(query);
        params.putAll(parse(body));
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            if (path.startsWith("/img/")) {
                send(exchange, "image/png", png(path.hashCode()));
            } else if (path.startsWith("/media/")) {
                send(exchange, "video/mp4", ("media " + path).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/apk/")) {
                send(exchange, "application/vnd.android.package-archive", ("apk " + path).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/nusoap_agent1.php") || path.endsWith("/nusoap_agent1_test.php")) {
                String id = "o" + serial.incrementAndGet();
                send(exchange, "text/xml", ("<ad><id>" + id + "</id><type>0</type><title>Banner " + id + " for " + params.get("aid")
                        + "</title><base>" + base + "/img/</base><image>" + id + ".png</image><link>" + base + "/landing?ad=" + id
                        + "&amp;from=banner</link></ad>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/agent/vast")) {
                send(exchange, "text/xml", vast(base, params).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/config")) {
                send(exchange, "application/json", config(base, params).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/agent/bid") || path.equals("/agent/native")) {
                sleep(path.equals("/agent/bid") ? bidDelayMillis : 0L);
                JSONObject answer = new JSONObject().put("res", fill ? 1 : 0).put("msg", fill ? "" : "no_fill");
                if (fill) {
                    answer.put("cty", 0).put("ads", path.equals("/agent/native") ? natives(base, params)
                            : "3".equals(params.get("st")) ? interstitial(base, params)
                            : "4".equals(params.get("st")) ? splash(base, params) : banner(base, params));
                }
                send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private static JSONObject config(String base, Map<String, String> params) throws JSONException {
        String key = params.get("key");
        String suffix = params.get("suffix");
        if (key == null || key.isEmpty() || suffix == null) {
            return new JSONObject().put("res", 0).put("msg", "unknown key");
        }
        JSONObject ration = new JSONObject().put("type", 998).put("name", "AdBid").put("key", key)
                .put("key2", key + suffix).put("weight", 100).put("priority", 1)
                .put("ping", base + "/ping?key=" + key + "&suffix=" + suffix);
        return new JSONObject().put("res", 1).put("msg", "").put("rotate", rotateSeconds).put("adFill", 0)
                .put("rations", new JSONArray().put(ration));
    }

    private static JSONArray banner(String base, Map<String, String> params) throws JSONException {
        String id = "b" + serial.incrementAndGet();
        JSONObject ad = new JSONObject().put("aic", id).put("at", 1)
                .put("ati", "Ad " + id + " for " + params.get("aid"))
                .put("base", base + "/img/").put("abi", id + ".png").put("act", 1).put("uof", 1)
                .put("al", base + "/landing?ad=" + id)
                .put("pta", base + "/agent/display?ad=" + id)
                .put("clk", base + "/agent/click?ad=" + id + "&abs={ABSOLUTE_COORD}");
        return new JSONArray().put(ad);
    }

    private static JSONArray interstitial(String base, Map<String, String> params) throws JSONException {
        String id = "i" + serial.incrementAndGet();
        JSONObject ad = new JSONObject().put("aic", id).put("at", 0).put("ati", "Interstitial " + id + " for " + params.get("aid"))
                .put("base", base + "/img/").put("api", id + ".png").put("act", 1).put("uof", 1)
                .put("al", base + "/landing?ad=" + id)
                .put("pta", base + "/agent/display?ad=" + id)
                .put("clk", base + "/agent/click?ad=" + id);
        return new JSONArray().put(ad);
    }

    private static JSONArray splash(String base, Map<String, String> params) throws JSONException {
        String id = "s" + serial.incrementAndGet();
        JSONObject ad = new JSONObject().put("aic", id).put("at", 0).put("mt", 5).put("ati", "Splash " + id + " for " + params.get("aid"))
                .put("base", base + "/img/").put("api", id + ".png").put("ca", "(0,0,1000,1000)").put("sd", 1).put("pt", 3)
                .put("lm", 1).put("ck", 1).put("act", 1).put("uof", 1)
                .put("al", base + "/landing?ad=" + id)
                .put("pta", base + "/agent/display?ad=" + id)
                .put("clk", base + "/agent/click?ad=" + id + "&abs={ABSOLUTE_COORD}");
        return new JSONArray().put(ad);
    }

    private static String vast(String base, Map<String, String> params) {
        if (!fill) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"></VAST>";
        }
        String id = "v" + serial.incrementAndGet();
        String track = base + "/agent/track?ad=" + id + "&event=";
        StringBuilder events = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume"}) {
            events.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(track).append(event).append("]]></Tracking>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"" + id + "\"><InLine>"
                + "<AdSystem>AdServer</AdSystem><AdTitle>Video " + id + " for " + params.get("aid") + "</AdTitle>"
                + "<Impression><![CDATA[" + base + "/agent/display?ad=" + id + "]]></Impression>"
                + "<Error><![CDATA[" + track + "error&code=[ERRORCODE]]]></Error>"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:15</Duration>"
                + "<TrackingEvents>" + events + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + base + "/landing?ad=" + id + "]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + base + "/agent/click?ad=" + id + "&abs={ABSOLUTE_COORD}]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA["
                + base + "/media/" + params.get("aid") + ".mp4]]></MediaFile></MediaFiles>"
                + "<Icons><Icon program=\"AdChoices\" width=\"20\" height=\"20\" xPosition=\"right\" yPosition=\"bottom\">"
                + "<StaticResource creativeType=\"image/png\"><![CDATA[" + base + "/img/" + id + "_icon.png]]></StaticResource>"
                + "<IconClicks><IconClickThrough><![CDATA[" + base + "/landing?icon=" + id + "]]></IconClickThrough></IconClicks></Icon></Icons>"
                + "</Linear></Creative><Creative><CompanionAds><Companion width=\"300\" height=\"50\">"
                + (companionPage != null ? "<IFrameResource><![CDATA[" + companionPage + "]]></IFrameResource>"
                : "<StaticResource creativeType=\"image/png\"><![CDATA[" + base + "/img/" + id + "_companion.png]]></StaticResource>")
                + "<TrackingEvents><Tracking event=\"creativeView\"><![CDATA[" + track + "creativeView]]></Tracking></TrackingEvents>"
                + "<CompanionClickThrough><![CDATA[" + base + "/landing?companion=" + id + "]]></CompanionClickThrough>"
                + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static JSONArray natives(String base, Map<String, String> params) throws JSONException {
        JSONArray ads = new JSONArray();
        int count = params.get("ac") == null ? 1 : Math.max(1, Integer.parseInt(params.get("ac")));
        for (int i = 0; i < count; i++) {
            String id = "n" + serial.incrementAndGet();
            boolean download = nativeCount.incrementAndGet() % 2 == 0;
            JSONObject image = new JSONObject().put("url", base + "/img/" + id + ".png").put("width", 64).put("height", 32);
            JSONObject icon = new JSONObject().put("url", base + "/img/" + id + "_icon.png").put("width", 16).put("height", 16);
            JSONObject nativeAd = new JSONObject().put("title", "Native " + id + " for " + params.get("aid"))
                    .put("desc", "Position " + params.get("posId")).put("images", new JSONArray().put(image)).put("icon", icon);
            ads.put(new JSONObject().put("aic", i == 0 && firstNativeWithoutId ? null : id).put("at", 6).put("act", download ? 2 : 1)
                    .put("al", base + "/landing?ad=" + id).put("adl", download ? base + "/apk/" + id + ".apk" : null)
                    .put("pta", base + "/agent/display?ad=" + id)
                    .put("ec", new JSONArray().put(new JSONObject().put("0", new JSONArray().put(base + "/agent/click?ad=" + id + "&uuid={UUID}"))))
                    .put("native", nativeAd));
        }
        return ads;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (Exception e) {
                        map.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
        }
        return map;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // An 8x8 opaque RGB square of the given colour.
    private static byte[] png(int rgb) throws IOException {
        byte[] raw = new byte[8 * (1 + 8 * 3)];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                int at = y * 25 + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] packed = new byte[512];
        int length = deflater.deflate(packed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(packed, length));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
