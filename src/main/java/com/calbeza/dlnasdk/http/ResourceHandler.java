/*
 * Contract for file handlers: canServe tests whether a URI and file apply, and serve then builds
 * the response.
 */
package com.calbeza.dlnasdk.http;

import java.io.File;
import java.util.Map;

public interface ResourceHandler {

    public boolean canServe(String uri, File file);

    public HttpServer.Response serve(String uri, Map<String, String> headers, HttpServer.Session session,
            File file, String mimeType);
}
