/*
 * Relays remote media to a local HTTP client through a static registry. registerProxyItem stores a
 * ProxyItem under a key built from its media type and a SHA-1 of its address, and serve later
 * receives such a key with the client's method and headers. openRemoteStream fetches the remote
 * over HttpURLConnection. It writes a response header, rebuilt through HttpMessage with DLNA
 * content features and a Streaming transfer mode, to the client before handing back the body. For
 * GET, serve then copies the body and appends zero padding; other methods get only the header.
 */
package com.calbeza.dlnasdk.proxy;

import android.os.SystemClock;
import android.util.Log;

import com.calbeza.dlnasdk.MediaItem;
import com.calbeza.dlnasdk.http.dlna.ContentFeatures;
import com.calbeza.log.LoggerWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyServer {

    private static final Class<?> logClass = ProxyServer.class;
    /**
     * Shared by every instance; registerProxyItem fills it, and hasProxyItem and serve look keys
     * up in it.
     */
    private static final HashMap<String, ProxyItem> proxyItems = new HashMap<String, ProxyItem>();
    private final OutputStream outputStream;
    /**
     * Held in a field so the finally block in serve can close it after any failure.
     */
    private InputStream upstream = null;
    /**
     * These count body bytes only, without the padding, and keep adding up across serve calls on
     * the same instance.
     */
    private int bytesRead = 0;
    private int bytesTransmitted = 0;

    public ProxyServer(OutputStream out) {
        this.outputStream = out;
    }

    public static String registerProxyItem(ProxyItem proxyItem) {
        String protocol = "http";
        String url = proxyItem.url;
        if (url.startsWith("https://")) {
            protocol = "https";
        }
        String path = "";
        if (protocol.equals("https")) {
            path = url.replaceFirst("^https:/", "");
        } else {
            path = url.replaceFirst("^http:/", "");
        }

        String format = null;
        switch (proxyItem.mediaType) {
            case AUDIO:
                format = "mp3";
                break;
            case VIDEO:
                format = "mp4";
                break;
            case IMAGE:
                format = "jpg";
                break;
            default:
                break;
        }
        // The key is the type name, "__", 40 lowercase hex digits of SHA-1 over the path, then the
        // extension, e.g. "AUDIO__" + hex + ".mp3". The same url and type always give the same
        // key, so registering them again replaces the earlier item.
        String base = proxyItem.mediaType.toString() + "__";
        base += sha1Hex(path);
        base += "." + format;
        proxyItem.url = path;
        proxyItems.put(base, proxyItem);
        return base;
    }

    private static String sha1Hex(String input) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 gives one byte per char, so input.length() covers the whole array; on any
            // exception the method logs and returns null.
            digest.update(input.getBytes("iso-8859-1"), 0, input.length());
            byte[] sha1hash = digest.digest();
            result = toHex(sha1hash);
        } catch (Exception e) {
            LoggerWrapper.getLogger(logClass).error("getsha1 failed");
        }

        return result;
    }

    private static String toHex(byte[] input) {
        StringBuffer output = new StringBuffer();
        for (int i = 0; i < input.length; i++) {
            // Each byte becomes two lowercase hex digits, high nibble first: 0 to 9 add 48 to
            // reach '0' onward, and 10 to 15 map to 97 ('a') onward, so byte 0xAF gives "af".
            int j = (input[i] >>> 4 & 0x0F);
            int z = 0;
            while (true) {
                if (j >= 0 && j <= 9) {
                    j += 48;
                } else {
                    j -= 10;
                    j += 97;
                }
                output.append((char) j);
                j = input[i] & 0x0F;
                if (z >= 1) {
                    break;
                } else {
                    z++;
                }
            }
        }
        return output.toString();
    }

    public static boolean hasProxyItem(String item) {
        return proxyItems.get(item) != null;
    }

    public void serve(String proxyItemKey, String requestType, Map<String, String> headers) {
        try {
            LoggerWrapper.getLogger(logClass).info("Serving the proxied content..  ");
            ProxyItem proxyItem = proxyItems.get(proxyItemKey);
            LoggerWrapper.getLogger(logClass).info("proxyItem = " + proxyItem);
            // An unregistered key leaves proxyItem null, so this dereference throws into the
            // generic catch, which only logs, and the client gets nothing.
            String content = proxyItem.url;
            LoggerWrapper.getLogger(logClass).info("content " + content);
            // A null url is checked once more after 500 ms before a 404 is sent.
            if (content == null) {
                SystemClock.sleep(500);
                if (proxyItem.url == null) {
                    this.sendNotFound();
                    LoggerWrapper.getLogger(logClass).info("sending Not Found Response");
                    return;
                }
            }
            // This autoflush stream carries both header and body. The address opened is the item's
            // title, while url only decided the 404 above.
            final PrintStream ps = new PrintStream(this.outputStream, true);
            try {
                // The response header is written inside this call, so a HEAD request still gets a
                // header. A remote that can't be opened gets the client a 404 instead.
                upstream = openRemoteStream(proxyItem.title, headers, ps);
            } catch (Exception e) {
                e.printStackTrace();
                this.sendNotFound();
                return;
            }

            // Only GET gets a body; any other method ends after the header, with the remote stream
            // closed unread.
            if (requestType.toUpperCase().startsWith("GET")) {
                LoggerWrapper.getLogger(logClass).info("begin sending response data");
                long startTime = Calendar.getInstance().getTimeInMillis();
                final int CHUNKSIZE = 33344;
                byte[] buffer = new byte[CHUNKSIZE];
                int size = 0;
                // Copies until the remote reports end of stream; a client that disconnects
                // surfaces as the SocketException below.
                while ((size = upstream.read(buffer)) != -1) {
                    ps.write(buffer, 0, size);
                    bytesRead += size;
                    bytesTransmitted += size;
                }

                // pad the end of the stream with zero bytes
                {
                    // 1024 writes of 1024 zero bytes append exactly 1,048,576 bytes after the
                    // body.
                    int multiply = 1024;
                    for (int i = 0; i < multiply; i++) {
                        byte[] zeros = new byte[multiply];
                        for (int j = 0; j < multiply; j++) {
                            zeros[j] = 0;
                        }
                        ps.write(zeros);
                    }
                }

                ps.flush();
                LoggerWrapper.getLogger(logClass).info("Transmitted total of " + bytesTransmitted + " bytes");
                long endTime = Calendar.getInstance().getTimeInMillis();
                LoggerWrapper.getLogger(logClass).info("Transfer time = " + ((endTime - startTime) / 1000.0) + " seconds");
                upstream.close();
                // Closing the PrintStream closes the client's output stream too.
                ps.close();
            } else {
                LoggerWrapper.getLogger(logClass).info("This is not a GET request : see :) " + requestType);
                ps.flush();
                upstream.close();
            }
        } catch (SocketException e) {
            LoggerWrapper.getLogger(logClass).info("ProxyServer : Connection is closed");
            e.printStackTrace();
        } catch (Exception e) {
            LoggerWrapper.getLogger(logClass).error(" Error ProxyServer");
            e.printStackTrace();
        } finally {
            // A client that goes away mid-transfer skips the closes above.
            if (upstream != null) {
                try {
                    upstream.close();
                } catch (IOException e) {
                }
            }
        }
    }


    private InputStream openRemoteStream(String remoteUrl, Map<String, String> headers, OutputStream os) throws IOException {
        // It writes the full response header to os and returns the unread body, so the caller must
        // write body bytes only after it returns.
        URL url = new URL(remoteUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setInstanceFollowRedirects(true);
        if (headers != null) {
            // Only the lowercase key "range" is read, so the caller's map must hold lowercase
            // names; forwarding it lets the remote answer a partial request.
            String range = headers.get("range");
            if (range != null) {
                connection.setRequestProperty("Range", range);
            }
        }
        connection.setRequestProperty("User-Agent", "stagefright/1.2 (Linux;Android 5.0)");

        connection.connect();
        // An error status throws here, before anything is written to the client.
        InputStream body = connection.getInputStream();
        String headerLines = "";
        // The status line comes under a null key and is written bare, e.g. "HTTP/1.1 206 Partial
        // Content", so HttpMessage parses it into version, code and reason; headers outside
        // HeaderName are dropped.
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            headerLines += ((e.getKey() == null) ? "" : (e.getKey() + ": ")) + joinHeaderValues(e.getValue()) + "\r\n";
        }
        headerLines += "\r\n";
        HttpMessage response = new HttpMessage(headerLines);
        response.setRequest(false);
        if (response.getVersion() == null) {
            response.setVersion("HTTP/1.1");
        }
        if (response.getStatusCode() == null) {
            response.setStatusCode("200");
        }
        if (response.getReasonPhrase() == null) {
            response.setReasonPhrase("OK");
        }

        // Content features are derived from the relayed Content-Type and added beside the remote
        // headers.
        response.setContentFeatures(ContentFeatures.fromContentType(response.getContentType()));
        response.setTransferMode("Streaming");

        String header = response.toString();
        Log.d("ProxyServer", " header to send = " + header);
        LoggerWrapper.getLogger(logClass).info("writing header : " + header);
        os.write(header.getBytes());

        return body;
    }

    private String joinHeaderValues(List<String> values) {
        // Example: ["a", "b"] builds "a, b, ", and cutting at the last ", " gives "a, b"; an empty
        // list stays "" because lastIndexOf returns -1.
        String joined = "";
        for (String v : values) {
            joined += v + ", ";
        }
        //remove the last comma
        int lastComma = joined.lastIndexOf(", ");
        if (lastComma >= 0) {
            joined = joined.substring(0, lastComma);
        }
        return joined;
    }

    private void sendNotFound() {
        try {
            final PrintStream ps = new PrintStream(outputStream, true);
            // Parsing fills the status and Content-Type, and toString appends the blank line, so
            // the client gets a header without a body before the stream is closed.
            HttpMessage response = new HttpMessage("HTTP/1.1 404 Not Found\r\nContent-Type: text/html; charset=utf-8\r\n");
            response.setRequest(false);
            ps.write(response.toString().getBytes());
            ps.flush();
            ps.close();
        } catch (IOException e) {
            LoggerWrapper.getLogger(logClass).warn("Exception in delivering NotFound Response");
        }
    }

    /**
     * registerProxyItem rewrites url to its path, and mediaType picks the key prefix and
     * extension.
     */
    public static class ProxyItem {

        public MediaItem.MediaType mediaType;
        public String url;
        public String title;
        public boolean transferred = false;

    }

}
