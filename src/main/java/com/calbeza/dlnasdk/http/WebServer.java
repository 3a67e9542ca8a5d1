/*
 * serve tries four handlers in a fixed order: route redirect, ProxyServer key, content URI, then
 * file path. uri keeps its leading slash for route and file lookups, while key drops it for proxy
 * keys and content URIs. Media answers go through serveRange, which reads a single Range header,
 * moves the stream to the first byte, and limits the body to the requested length. ProxyResponse
 * defers all work to send time, when NanoHTTPD hands it the socket's output stream.
 */
package com.calbeza.dlnasdk.http;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.calbeza.dlnasdk.DLNAController;
import com.calbeza.dlnasdk.MediaItem;
import com.calbeza.dlnasdk.http.dlna.ContentFeatures;
import com.calbeza.dlnasdk.proxy.ProxyServer;
import com.calbeza.log.LoggerWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * Redirects a path of WebServerThread.routes to its target. Otherwise serves what MediaItem and
 * MediaController2 put in URLs: a key registered with ProxyServer (the remote stream is relayed),
 * a content:// URI (read through the ContentResolver's file descriptor), or an absolute file path
 * that lies inside root, both with byte ranges. Every media answer carries the DLNA headers.
 */
public class WebServer extends HttpServer {
    private final File root;
    private final boolean quiet;

    public WebServer(String host, int port, File root, boolean quiet) {
        super(host, port);
        this.root = root;
        this.quiet = quiet;
    }

    @Override
    public NanoHTTPD.Response serve(IHTTPSession session) {
        String uri = session.getUri();
        String key = uri.substring(1);
        Map<String, String> headers = session.getHeaders();
        if (!quiet) {
            LoggerWrapper.getLogger(WebServer.class).info(session.getMethod() + " " + uri);
        }
        try {
            // Routes are checked first, so a path that is both a route and a proxy key is
            // redirected.
            if (WebServerThread.routes.containsKey(uri)) {
                // An empty-bodied redirect; the client follows the Location header to the route's
                // target.
                NanoHTTPD.Response redirect = newFixedLengthResponse(Status.REDIRECT, MIME_PLAINTEXT, "");
                redirect.addHeader("Location", WebServerThread.routes.get(uri));
                return redirect;
            }
            if (ProxyServer.hasProxyItem(key)) {
                // The method name and the client's request headers go to ProxyServer.
                return new ProxyResponse(key, session.getMethod().name(), headers);
            }
            if (key.startsWith("content://")) {
                ContentResolver resolver = DLNAController.getContext().getContentResolver();
                Uri contentUri = Uri.parse(key);
                ParcelFileDescriptor fd = resolver.openFileDescriptor(contentUri, "r");
                // NanoHTTPD stores header names in lower case, so "range" finds the client's Range
                // header. The stat size gives the total length.
                return serveRange(resolver.getType(contentUri), new ParcelFileDescriptor.AutoCloseInputStream(fd),
                        fd.getStatSize(), headers.get("range"));
            }
            File file = new File(uri);
            // The separator after root's canonical path rejects siblings: with root
            // /sdcard/Movies, /sdcard/Movies2/a.mp4 fails the prefix test, and a path with ".." is
            // judged after it is resolved.
            if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                return newFixedLengthResponse(Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            }
            return serveRange(MediaItem.getMimeTypeForFileUrl(file.getName()), new FileInputStream(file),
                    file.length(), headers.get("range"));
        } catch (IOException e) {
            // Any I/O failure, such as a missing content URI or an unreadable file, is answered as
            // Not Found.
            return newFixedLengthResponse(Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
    }

    private NanoHTTPD.Response serveRange(String mimeType, InputStream data, long length, String range) throws IOException {
        // With no usable Range header, the whole body is sent, from byte 0 to length-1.
        long start = 0;
        long end = length - 1;
        if (range != null && range.startsWith("bytes=")) {
            // The -1 limit keeps trailing empty parts, so "bytes=500-" yields ["500", ""] and
            // bounds[1] exists.
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            try {
                if (bounds[0].isEmpty()) {
                    // Suffix form: "bytes=-500" on a 1000-byte body gives start 500 and end 999.
                    start = length - Long.parseLong(bounds[1]);
                } else {
                    start = Long.parseLong(bounds[0]);
                    if (!bounds[1].isEmpty()) {
                        // The end is clamped to the last byte: "bytes=0-5000" on 1000 bytes gives
                        // end 999.
                        end = Math.min(end, Long.parseLong(bounds[1]));
                    }
                }
            } catch (NumberFormatException e) {
                // Bad numbers discard the range, and the whole body is sent with 200.
                range = null;
            }
            if (range != null && (start < 0 || start > end)) {
                data.close();
                NanoHTTPD.Response response = newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                response.addHeader("Content-Range", "bytes */" + length);
                return response;
            }
        }
        // The stream is moved to the first requested byte before the response takes it over.
        data.skip(start);
        // After a parse failure range is null, so the answer is a full 200, not 206.
        boolean partial = range != null && range.startsWith("bytes=");
        NanoHTTPD.Response response = newFixedLengthResponse(partial ? Status.PARTIAL_CONTENT : Status.OK,
                mimeType, data, end - start + 1);
        if (partial) {
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        return withDlnaHeaders(response);
    }

    private static NanoHTTPD.Response withDlnaHeaders(NanoHTTPD.Response response) {
        response.addHeader("Accept-Ranges", "bytes");
        // Uses the response's own mime type, so content and file answers each get features for
        // their type; a null type gives "*".
        response.addHeader("contentFeatures.dlna.org", ContentFeatures.getFeaturesForMimeType(response.getMimeType()));
        response.addHeader("transferMode.dlna.org", "Streaming");
        return response;
    }

    /**
     * Hands the client's socket to ProxyServer, which writes the status line, the headers and the
     * relayed body itself.
     */
    private static class ProxyResponse extends Response {
        private final String key;
        private final String method;
        private final Map<String, String> headers;

        ProxyResponse(String key, String method, Map<String, String> headers) {
            // No mime type and no body of its own; send writes everything instead.
            super(Status.OK, null, null);
            this.key = key;
            this.method = method;
            this.headers = headers;
            // The connection is closed after this response instead of being kept for another
            // request.
            closeConnection(true);
        }

        @Override
        protected void send(OutputStream out) {
            // Overriding send means NanoHTTPD writes no status line or headers of its own;
            // ProxyServer writes the whole reply.
            new ProxyServer(out).serve(key, method, headers);
        }
    }
}
