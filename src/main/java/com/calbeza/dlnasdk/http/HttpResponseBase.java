/*
 * Extends HttpServer.Response, passing null for all three constructor arguments, and exposes a URI
 * and header map through getters.
 */
package com.calbeza.dlnasdk.http;

import java.util.Map;

public class HttpResponseBase extends HttpServer.Response {

    protected HttpResponseBase() {
        super(null, null, null);
    }
    private String uri;
    private Map<String, String> headers;

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public String getUri() {
        return this.uri;
    }
}
