package com.calbeza.dlnasdk.proxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpMessage {

    private String requestUri;
    private String version;
    private String statusCode;
    private String reasonPhrase;
    private int headerCount = HeaderName.values().length;
    /**
     * Row i holds the wire name in column 0 and the value in column 1; a value stays null until
     * parsed or set, and toString skips null values.
     */
    private String[][] headers = new String[headerCount][2];
    private ArrayList<String> pragmas = new ArrayList<String>();
    private boolean request = true;
    private boolean get = true;

    public HttpMessage(String input) {
        HeaderName[] headernames = HeaderName.values();
        int i = 0;
        for (HeaderName head : headernames) {
            headers[i][0] = head.toString();
            i++;
        }
        // The names must be in place before parse runs, because the header patterns are built from
        // column 0.
        parse(input);
    }

    public HttpMessage() {
        HeaderName[] headernames = HeaderName.values();
        int i = 0;
        for (HeaderName head : headernames) {
            headers[i][0] = head.toString();
            i++;
        }
    }

    public void parse(String input) {
        // Matches within one line, since . excludes line breaks; for example "GET /a.mp3 HTTP/1.1"
        // gives URI "/a.mp3", get true and version "HTTP/1.1".
        Pattern request = Pattern.compile("(GET |HEAD )(.+)(HTTP.+)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = request.matcher(input);
        if (matcher.find()) {
            this.setRequestUri(matcher.group(2).trim());
            this.get = "GET".equalsIgnoreCase(matcher.group(1).trim());
            this.version = matcher.group(3).trim();
        }

        // The code must be three digits between spaces: "HTTP/1.1 404 Not Found" gives version
        // "HTTP/1.1", code "404" and reason "Not Found". When both patterns match, this one sets
        // version last.
        Pattern response = Pattern.compile("(HTTP.+ )([0-9]{3})( .+)", Pattern.CASE_INSENSITIVE);
        matcher = response.matcher(input);
        if (matcher.find()) {
            this.version = matcher.group(1).trim();
            this.statusCode = matcher.group(2).trim();
            this.reasonPhrase = matcher.group(3).trim();
        }


        Pattern pragma = Pattern.compile("(^Pragma: )(.+$)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
        matcher = pragma.matcher(input);
        while (matcher.find()) {
            this.pragmas.add(matcher.group(2).trim());
        }

        for (int i = 0; i < headerCount; i++) {
            // Anchored at line start with MULTILINE, so "^Range:" does not match a
            // "Content-range:" line; case is ignored.
            Pattern hpattern = Pattern.compile("(^" + headers[i][0] + ":)(.+$)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
            matcher = hpattern.matcher(input);
            if (matcher.find()) {
                headers[i][1] = matcher.group(2).trim();
            }
        }
    }

    public void setRequest(boolean trueIfRequest) {
        this.request = trueIfRequest;
    }


    public String getContentType() {
        return this.headers[HeaderName.CTYPE.ordinal()][1];
    }


    public void setContentFeatures(String cf) {
        this.headers[HeaderName.CF.ordinal()][1] = cf;
    }

    public void setTransferMode(String mode) {
        this.headers[HeaderName.TRANSFERMODE.ordinal()][1] = mode;
    }

    public void setRequestUri(String requestURI) {
        this.requestUri = requestURI;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setReasonPhrase(String reason) {
        this.reasonPhrase = reason;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    @Override
    public String toString() {
        StringBuilder output = new StringBuilder("");
        if (request) {
            if (get) {
                output.append("GET");
            } else {
                output.append("HEAD");
            }
            output.append(" " + requestUri + " " + version + "\r\n");
        } else {
            output.append(version + " " + statusCode + " " + reasonPhrase + "\r\n");
        }
        // Known headers are written in enum order, not input order.
        for (int i = 0; i < headerCount; i++) {
            String hname = headers[i][0];
            String hvalue = headers[i][1];
            if (hvalue != null) {
                output.append(hname + ": " + hvalue + "\r\n");
            }
        }
        Iterator it = pragmas.iterator();
        while (it.hasNext()) {
            output.append("Pragma: " + it.next() + "\r\n");
        }
        // The empty line ends the header block, so a body can follow the result directly.
        output.append("\r\n");
        return output.toString();
    }

    /**
     * Lists the only headers parse recognises. Declaration order fixes both the table row and the
     * output order, and toString gives the spelling used on the wire.
     */
    private static enum HeaderName {

        HOST("Host"), RANGE("Range"), USERAGENT("User-Agent"), CACHECONTROL("Cache-Control"), ACCEPT("Accept"),
        ACC_ENC("Accept-Encoding"), CONN("Connection"), GETCF("GetContentFeatures.DLNA.ORG"),
        PROT_INFO("DLNA-ProtocolInfo"), CF("ContentFeatures.DLNA.ORG"), TRANSFERMODE("TransferMode.DLNA.ORG"),
        MODDATE("Last-Modified"), CTYPE("Content-Type"), DATE("Date"), EXP("Expires"),
        ACC_RANGES("Accept-Ranges"), CLENGTH("Content-Length"), SERVER("Server"), MIMEVERSION("mime-version"),
        CRANGE("Content-range");


        private String headerName;

        HeaderName(String headerName) {
            this.headerName = headerName;
        }

        @Override
        public String toString() {
            return headerName;
        }
    }
}
