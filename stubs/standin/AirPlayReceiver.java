/*
 * Stand-in for an AirPlay TV (a device, not rebuilt): an HTTP receiver on a port (AirPlay's is
 * 7000) that answers /play, /scrub (position, and GET for the state as text/parameters), /rate,
 * /stop and /photo.
 * With a password it asks for digest authentication (401 with a realm and nonce) and checks the
 * answer, whose uri must be the request's. It cannot decode media, so every item lasts mediaDurationSeconds.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AirPlayReceiver extends SocketServer {
    private final double mediaDurationSeconds;
    private final String password;
    private final String nonce = UUID.randomUUID().toString().replace("-", "");
    private String location;
    private double basePosition;
    private long startedAt;
    private double rate;
    private byte[] photo;

    public AirPlayReceiver(String address, int port, double mediaDurationSeconds, String password) throws IOException {
        super(new ServerSocket(port, 50, InetAddress.getByName(address)), "AirPlay stand-in receiver");
        this.mediaDurationSeconds = mediaDurationSeconds;
        this.password = password;
        start();
    }

    public synchronized String getLocation() {
        return location;
    }

    public synchronized double getRate() {
        return rate;
    }

    public synchronized double getPosition() {
        return Math.min(mediaDurationSeconds, basePosition + rate * (System.currentTimeMillis() - startedAt) / 1000.0);
    }

    public synchronized byte[] getPhoto() {
        return photo;
    }

    @Override
    protected void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String requestLine;
            while ((requestLine = readLine(in)) != null) {
                if (requestLine.isEmpty()) {
                    continue;
                }
                Map<String, String> headers = readHeaders(in);
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String[] parts = requestLine.split(" ");
                out.write(answer(parts[0], parts[1], headers, body).getBytes("UTF-8"));
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private synchronized String answer(String method, String target, Map<String, String> headers, byte[] body) {
        if (password != null && !authorized(method, target, headers.get("authorization"))) {
            return "HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"AirPlay\", nonce=\"" + nonce
                    + "\"\r\nContent-Length: 0\r\n\r\n";
        }
        String path = target.split("\\?")[0];
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
        String value = query.contains("=") ? query.substring(query.indexOf('=') + 1) : "0";
        long now = System.currentTimeMillis();
        if (path.equals("/play")) {
            // Only the Content-Location line of the /play body is used here. A Start-Position in
            // that body is ignored, so playback always starts from 0, whereas an AirPlay device
            // starts at that fraction of the item.
            location = new String(body).replaceFirst("(?s).*Content-Location: *([^\r\n]*).*", "$1");
            basePosition = 0;
            rate = 1;
        } else if (path.equals("/scrub") && method.equals("GET")) {
            String parameters = location == null ? "duration: 0.000000\nposition: 0.000000\n"
                    : String.format(Locale.US, "duration: %f\nposition: %f\n", mediaDurationSeconds, getPosition());
            return "HTTP/1.1 200 OK\r\nContent-Type: text/parameters\r\nContent-Length: " + parameters.length() + "\r\n\r\n" + parameters;
        } else if (path.equals("/scrub")) {
            basePosition = Math.min(mediaDurationSeconds, Double.parseDouble(value));
        } else if (path.equals("/rate")) {
            basePosition = getPosition();
            rate = Double.parseDouble(value);
        } else if (path.equals("/stop")) {
            location = null;
            basePosition = 0;
            rate = 0;
        } else if (path.equals("/photo")) {
            photo = body;
        } else {
            // Paths such as /server-info, which an AirPlay device answers, get 404 here.
            return "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n";
        }
        startedAt = now;
        return "HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n";
    }

    private boolean authorized(String method, String target, String authorization) {
        if (authorization == null || !authorization.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> fields = new HashMap<>();
        for (String field : authorization.substring(7).split(",\\s*")) {
            int eq = field.indexOf('=');
            fields.put(field.substring(0, eq).trim(), field.substring(eq + 1).trim().replace("\"", ""));
        }
        String ha1 = md5(fields.get("username") + ":AirPlay:" + password);
        String ha2 = md5(method + ":" + fields.get("uri"));
        return target.equals(fields.get("uri")) && nonce.equals(fields.get("nonce")) && md5(ha1 + ":" + nonce + ":" + ha2).equals(fields.get("response"));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }
}
