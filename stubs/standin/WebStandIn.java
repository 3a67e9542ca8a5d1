/*
 * Stand-in for the web services the app calls (they can't be reached from here): the YouTube
 * Data API (search, most popular, content details) and watch pages, the Vimeo API and player
 * config, the DailyMotion API and embed pages, ip-api, the app's register-user service, the
 * internet check, the log upload, thumbnails and video files. It answers from catalogue.tsv by
 * the query parameters the app sends. Runs reach it as the JVM's HTTP and HTTPS proxy: it ends
 * the TLS of a CONNECT with the certificate the build made with keytool (trusted through
 * javax.net.ssl.trustStore), so the app's URLs stay as they are. It listens on loopback only;
 * the log upload comes to it directly.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebStandIn extends SocketServer {
    public static final String MEDIA = "http://media.standin.example";
    /** What the app posted to the register-user service and the log upload, in order. */
    public final List<String> posts = new ArrayList<>();
    private final SSLContext tls;
    private final List<String[]> catalogue = new ArrayList<>();
    private final String countryCode;

    public WebStandIn(int port, String keystore, String countryCode) throws Exception {
        super(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), "web stand-in");
        this.countryCode = countryCode;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WebStandIn.class.getResourceAsStream("catalogue.tsv"), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    catalogue.add(Arrays.copyOf(line.split("\t"), 6));
                }
            }
        }
        tls = tls(keystore);
        start();
    }

    /** A TLS context that presents the certificate the build made with keytool. */
    public static SSLContext tls(String keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        return tls;
    }

    @Override
    protected void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            // Every CONNECT is answered with TLS, whatever port it names, and each connection
            // carries a single request because every reply closes it.
            if (request[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
                out.flush();
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, request[1].split(":")[0], 443, true);
                secure.setUseClientMode(false);
                in = new BufferedInputStream(secure.getInputStream());
                out = secure.getOutputStream();
                request = readLine(in).split(" ");
                headers = readHeaders(in);
                answer(request[0], "https://" + headers.get("host") + request[1], headers, in, out);
            } else {
                String target = request[1].startsWith("http") ? request[1] : "http://" + headers.get("host") + request[1];
                answer(request[0], target, headers, in, out);
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private void answer(String method, String url, Map<String, String> headers, InputStream in, OutputStream out) throws Exception {
        String host = url.replaceFirst("^https?://([^/:]*).*", "$1");
        String path = url.replaceFirst("^https?://[^/]*", "").split("\\?")[0];
        Map<String, String> query = new HashMap<>();
        if (url.contains("?")) {
            for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        // The body length comes only from Content-Length, so a chunked body is never decoded and
        // arrives here as an empty string.
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        new java.io.DataInputStream(in).readFully(body);
        Object reply = route(method, host, path, query, new String(body, "UTF-8"));
        if (reply == null) {
            respond(out, 404, "text/plain", "Not Found".getBytes("UTF-8"));
        } else if (reply instanceof Integer) {
            respond(out, (Integer) reply, "text/plain", new byte[0]);
        } else if (reply instanceof byte[]) {
            respond(out, 200, path.endsWith(".png") ? "image/png" : "video/mp4", (byte[]) reply);
        } else {
            String text = reply.toString();
            respond(out, 200, text.startsWith("<") ? "text/html" : "application/json", text.getBytes("UTF-8"));
        }
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        // The reason phrase is OK for every status except 404, so the internet check gets "204 OK"
        // rather than "204 No Content".
        out.write(("HTTP/1.1 " + status + (status == 404 ? " Not Found" : " OK") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    private Object route(String method, String host, String path, Map<String, String> query, String body) throws Exception {
        if (method.equals("POST") && path.startsWith("/LogService/")) {
            synchronized (posts) {
                posts.add(path + " " + body);
            }
            return "{\"status\":\"1\"}";
        }
        if (method.equals("POST") && host.equals("www.appmaker.example")) {
            synchronized (posts) {
                posts.add(path + " " + body);
                // The returned id is the count of all posts so far, log uploads included; for
                // example, one log upload and then a registration gives id "2".
                return new JSONObject().put("status", "1").put("id", String.valueOf(posts.size())).toString();
            }
        }
        switch (host) {
            // Any path and method on this host gets 204, not only the internet-check path.
            case "clients3.google.com":
                return 204;
            case "ip-api.com":
                return new JSONObject().put("status", "success").put("countryCode", countryCode).toString();
            case "media.standin.example":
                return path.startsWith("/thumb/") ? STANDIN_PNG : media(path);
            case "www.googleapis.com":
                return youTubeApi(path, query);
            case "youtube.com":
            case "www.youtube.com":
                return watchPage(query.get("v"));
            case "api.vimeo.com":
                return vimeoList(path, query);
            case "player.vimeo.com":
                return vimeoConfig(path.replaceAll("\\D", ""));
            case "api.dailymotion.com":
                return dailyMotionList(path.split("/")[2], Integer.parseInt(query.getOrDefault("limit", "10")));
            case "www.dailymotion.com":
                return dailyMotionEmbed(path.substring(path.lastIndexOf('/') + 1));
            default:
                return null;
        }
    }

    private List<String[]> videos(String source, String category) {
        List<String[]> found = new ArrayList<>();
        for (String[] video : catalogue) {
            if (video[0].equals(source) && (category == null || video[1].equalsIgnoreCase(category))) {
                found.add(video);
            }
        }
        return found;
    }

    private String[] video(String source, String id) {
        for (String[] video : videos(source, null)) {
            if (video[2].equals(id)) {
                return video;
            }
        }
        return null;
    }

    private static String mediaUrl(String[] video, int height) {
        return MEDIA + "/video/" + video[2] + "_" + height + ".mp4";
    }

    private static JSONObject youTubeSnippet(String[] video) throws Exception {
        return new JSONObject().put("title", video[3]).put("thumbnails",
                new JSONObject().put("medium", new JSONObject().put("url", MEDIA + "/thumb/" + video[2] + ".png")));
    }

    private Object youTubeApi(String path, Map<String, String> query) throws Exception {
        JSONArray items = new JSONArray();
        if (path.endsWith("/search")) {
            // The q parameter is compared as a whole, ignoring case, with the catalogue category
            // rather than searched word by word as YouTube does; pageToken is a plain offset, so
            // with maxResults 5 and 12 matches the first page gives nextPageToken "5" and the
            // third page gives none.
            List<String[]> found = videos("youtube", query.get("q"));
            int start = query.containsKey("pageToken") && !query.get("pageToken").isEmpty() ? Integer.parseInt(query.get("pageToken")) : 0;
            int end = Math.min(found.size(), start + Integer.parseInt(query.getOrDefault("maxResults", "5")));
            for (String[] video : found.subList(Math.min(start, end), end)) {
                items.put(new JSONObject().put("id", new JSONObject().put("videoId", video[2])).put("snippet", youTubeSnippet(video)));
            }
            return new JSONObject().put("nextPageToken", end < found.size() ? String.valueOf(end) : null).put("items", items).toString();
        }
        if ("mostPopular".equals(query.get("chart"))) {
            for (String[] video : videos("youtube", null)) {
                if (video[5] != null && Arrays.asList(video[5].split(",")).contains(query.get("regionCode"))
                        && items.length() < Integer.parseInt(query.getOrDefault("maxResults", "5"))) {
                    items.put(new JSONObject().put("id", video[2]).put("snippet", youTubeSnippet(video)));
                }
            }
            return new JSONObject().put("items", items).toString();
        }
        // Any other googleapis path is answered as a video lookup by a single id; a
        // comma-separated list of ids, which YouTube accepts, matches nothing here and gives an
        // empty items array.
        String[] video = video("youtube", query.get("id"));
        if (video != null) {
            int seconds = Integer.parseInt(video[4]);
            items.put(new JSONObject().put("id", video[2]).put("contentDetails",
                    new JSONObject().put("duration", "PT" + seconds / 60 + "M" + seconds % 60 + "S")));
        }
        return new JSONObject().put("items", items).toString();
    }

    private Object watchPage(String id) throws Exception {
        String[] video = video("youtube", id);
        if (video == null) {
            return null;
        }
        String streams = "itag=22&url=" + URLEncoder.encode(mediaUrl(video, 720), "UTF-8")
                + ",itag=18&url=" + URLEncoder.encode(mediaUrl(video, 360), "UTF-8");
        return "<html><head><title>" + video[3] + " - YouTube</title></head><body><script>var ytplayer = {\"args\":{"
                + "\"url_encoded_fmt_stream_map\":\"" + streams + "\"}};</script></body></html>";
    }

    private Object vimeoList(String path, Map<String, String> query) throws Exception {
        if (!path.startsWith("/categories/")) {
            return null;
        }
        String category = path.split("/")[2];
        List<String[]> found = videos("vimeo", category);
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JSONArray data = new JSONArray();
        int end = Math.min(found.size(), page * perPage);
        for (String[] video : found.subList(Math.min((page - 1) * perPage, end), end)) {
            data.put(new JSONObject().put("name", video[3]).put("uri", "/videos/" + video[2]).put("duration", Integer.parseInt(video[4]))
                    .put("pictures", new JSONObject().put("sizes", new JSONArray().put(new JSONObject().put("link", MEDIA + "/thumb/" + video[2] + ".png")))));
        }
        Object next = end < found.size() ? "/categories/" + category + "/videos?per_page=" + perPage + "&page=" + (page + 1) : JSONObject.NULL;
        return new JSONObject().put("paging", new JSONObject().put("next", next)).put("data", data).toString();
    }

    private Object vimeoConfig(String id) throws Exception {
        String[] video = video("vimeo", id);
        if (video == null) {
            return null;
        }
        JSONArray progressive = new JSONArray();
        for (int height : new int[]{360, 720}) {
            progressive.put(new JSONObject().put("quality", height + "p").put("url", mediaUrl(video, height)).put("mime", "video/mp4"));
        }
        return new JSONObject().put("request", new JSONObject().put("files", new JSONObject().put("progressive", progressive))).toString();
    }

    private Object dailyMotionList(String channel, int limit) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] video : videos("dailymotion", channel)) {
            if (list.length() < limit) {
                list.put(new JSONObject().put("id", video[2]).put("title", video[3]).put("duration", Integer.parseInt(video[4]))
                        .put("thumbnail_360_url", MEDIA + "/thumb/" + video[2] + ".png")
                        .put("embed_url", "https://www.dailymotion.com/embed/video/" + video[2])
                        .put("url", "https://www.dailymotion.com/video/" + video[2]));
            }
        }
        return new JSONObject().put("list", list).toString();
    }

    private Object dailyMotionEmbed(String id) throws Exception {
        String[] video = video("dailymotion", id);
        if (video == null) {
            return null;
        }
        JSONObject config = new JSONObject().put("context", new JSONObject().put("id", id)).put("metadata", new JSONObject()
                .put("title", video[3]).put("qualities", new JSONObject().put("720",
                        new JSONArray().put(new JSONObject().put("type", "video/mp4").put("url", mediaUrl(video, 720))))));
        return "<html><body><script>var __PLAYER_CONFIG__ = " + config + ";</script></body></html>";
    }

    /** A video file's bytes: its name repeated, a stand-in for media that nothing decodes here. */
    private Object media(String path) throws Exception {
        byte[] name = path.getBytes("UTF-8");
        // A Range header is ignored: every request gets the full 64 KiB with status 200, never
        // 206.
        byte[] bytes = new byte[64 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = name[i % name.length];
        }
        return bytes;
    }

    private static final byte[] STANDIN_PNG = readResource("thumb.png");

    private static byte[] readResource(String name) {
        try (InputStream in = WebStandIn.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
