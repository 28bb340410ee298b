/*
 * Stand-in for the app's remote asset server (ServiceCreator's base URL and the zips behind each
 * download_url). It serves a small catalog kept beside it in catalog.json, on loopback only:
 *   GET store/android_a.json  {"code":200,"data":<encoded list of ZipApiModel groups>}
 *   GET store/android_v.json  {"code":200,"data":<encoded version object>}
 *   GET zip/<res_id>.zip      <res_name>.bundle, <res_name>.json (an AnimojiJson), <res_name>.png
 *   GET icon/<name>.png       a 1x1 PNG
 * "data" is encoded the way ApiAwaKey.mojidecode(KEY, data) reads it: UTF-8 JSON bytes, each XOR the
 * key's bytes in turn, then Base64. "{base}" in catalog.json is replaced by baseUrl().
 * Tests may switch failures on through the public fields.
 */
package assetserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AssetServer {

    /** The key DownloadService passes to ApiAwaKey.mojidecode. */
    public static final String KEY = "MOJI_DECODE_KEY_PLACEHOLDER";

    /** When true, store/android_a.json and store/android_v.json answer 500. */
    public volatile boolean failCatalog = false;
    /** When true, the catalog's "data" is empty (it decodes to no JSON at all). */
    public volatile boolean emptyCatalog = false;
    /** res_ids whose zip download breaks off midway (an IOException on the client). */
    public final Set<String> failZips = ConcurrentHashMap.newKeySet();
    /** res_ids whose zip answers 200 with bytes that are not a zip. */
    public final Set<String> corruptZips = ConcurrentHashMap.newKeySet();

    private final HttpServer server;
    private final String baseUrl;
    private final JsonObject catalog;

    private AssetServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        String host = loopback.getHostAddress();
        if (host.contains(":")) host = "[" + host + "]";
        baseUrl = "http://" + host + ":" + server.getAddress().getPort() + "/";
        String text;
        try (InputStream in = AssetServer.class.getResourceAsStream("catalog.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catalog = new Gson().fromJson(text.replace("{base}", baseUrl), JsonObject.class);
        server.createContext("/", this::handle);
    }

    public static AssetServer start(int port) throws IOException {
        AssetServer s = new AssetServer(port);
        s.server.start();
        return s;
    }

    /** With a trailing slash, as Retrofit needs. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    public static String encode(String json) {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        byte[] k = KEY.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
        return Base64.getEncoder().encodeToString(b);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/store/android_a.json") || path.equals("/store/android_v.json")) {
            if (failCatalog) {
                send(ex, 500, "text/plain", "catalog failure".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonElement data = catalog.get(path.endsWith("_a.json") ? "groups" : "version");
            JsonObject body = new JsonObject();
            body.addProperty("code", 200);
            body.addProperty("data", emptyCatalog ? "" : encode(data.toString()));
            send(ex, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/zip/") && path.endsWith(".zip")) {
            String resId = path.substring(5, path.length() - 4);
            String resName = resName(resId);
            if (resName == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (failZips.contains(resId)) {
                // A transport failure: the headers announce the whole zip, half of it is sent, then
                // the connection is dropped (close throws, and the server closes the connection),
                // so the client's read ends early with an IOException.
                byte[] body = zip(resName);
                ex.getResponseHeaders().set("Content-Type", "application/zip");
                ex.sendResponseHeaders(200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body, 0, body.length / 2);
                os.flush();
                os.close();
            } else if (corruptZips.contains(resId)) {
                send(ex, 200, "application/zip", "this is not a zip".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/zip", zip(resName));
            }
        } else if (path.startsWith("/icon/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", png());
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String resName(String resId) {
        for (JsonElement group : catalog.getAsJsonArray("groups")) {
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject o = item.getAsJsonObject();
                if (o.get("res_id").getAsString().equals(resId)) return o.get("res_name").getAsString();
            }
        }
        return null;
    }

    private byte[] zip(String resName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            entry(zip, resName + ".bundle", ("bundle " + resName).getBytes(StandardCharsets.UTF_8));
            entry(zip, resName + ".json", catalog.get("animoji").toString().getBytes(StandardCharsets.UTF_8));
            entry(zip, resName + ".png", png());
        }
        return out.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    /** A 1x1 RGB PNG. */
    static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(1).putInt(1).put((byte) 8).put((byte) 2).array());
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            z.write(new byte[] {0, (byte) 0x40, (byte) 0x80, (byte) 0xc0}); // filter byte, then R G B
        }
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AssetServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(s.baseUrl());
    }
}
