/*
 * The constructor opens a POST connection and its output stream at once, so each addFilePart
 * streams straight into the request body. Calls must go in order: construct, then addFilePart any
 * number of times, then finish once. finish writes the closing boundary, checks the status, and
 * reads the reply line by line.
 */
package com.calbeza.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a multipart/form-data request; finish() returns the reply's lines.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    /**
     * Built from the clock in milliseconds, so it changes from one millisecond to the next.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final HttpURLConnection connection;
    private final OutputStream out;

    public MultipartUtility(String requestURL) throws IOException {
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Opening the output stream connects, so request properties must all be set before this
        // line.
        out = connection.getOutputStream();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        // The part header is the boundary line, the disposition with field and file name, the
        // type, then a blank line that ends the headers.
        out.write(("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED
                + "Content-Type: application/octet-stream" + LINE_FEED + LINE_FEED).getBytes("UTF-8"));
        InputStream in = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int read;
            // Copies the file in 4096-byte chunks until read returns -1 at end of file.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // The CRLF ends the part's body before the next boundary line.
        out.write(LINE_FEED.getBytes("UTF-8"));
    }

    public List<String> finish() throws IOException {
        // The trailing "--" marks the last boundary of the body.
        out.write(("--" + boundary + "--" + LINE_FEED).getBytes("UTF-8"));
        out.close();
        int status = connection.getResponseCode();
        // Any status other than 200, including other 2xx codes, throws before the reply is read.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned non-OK status: " + status);
        }
        List<String> response = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        } finally {
            reader.close();
            // Disconnects in the finally block, after all reply lines are read or reading has
            // failed.
            connection.disconnect();
        }
        return response;
    }
}
