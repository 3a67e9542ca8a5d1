package com.calbeza.dlnasdk.http;

import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * The SDK's HTTP server core, on NanoHTTPD: a subclass answers each request in serve().
 */
public abstract class HttpServer extends NanoHTTPD {

    public HttpServer(String hostname, int port) {
        super(hostname, port);
    }

    public interface Session extends IHTTPSession {
    }

    /**
     * A response whose body is sent chunked, as it is read from data.
     */
    public static class Response extends NanoHTTPD.Response {
        public Response(IStatus status, String mimeType, InputStream data) {
            super(status, mimeType, data, -1);
        }
    }
}
