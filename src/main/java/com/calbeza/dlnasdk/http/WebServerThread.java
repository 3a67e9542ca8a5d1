/*
 * Runs an HTTP server on its own thread, bound to the local IP from NetworkHelper and the port
 * given at construction, with the external storage directory as the root it is given. A static
 * routes map pairs request paths with target URLs.
 */
package com.calbeza.dlnasdk.http;

import android.os.Environment;
import android.util.Log;

import com.calbeza.dlnasdk.NetworkHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class WebServerThread extends Thread {

    private static final Class<?> clazz = WebServerThread.class;

    public static HashMap<String, String> routes = new HashMap<String, String>();
    static {
        routes.put("/short_test", "https://www.google.pl/");
    }

    private int port;
    /**
     * Assigned only inside run, so it stays null until the thread has started.
     */
    private WebServer server;

    public WebServerThread(int port) {
        this.port = port;
        setName("HTTP Server | HS");
    }

    @Override
    public void run() {
        try {
            int port = this.port;
            String ip = NetworkHelper.getLocalIpAddress();
            Log.d("", "Starting webserver on :" + ip + ":" + port);

            server = new WebServer(ip, port, Environment.getExternalStorageDirectory(), true);
            server.start(5000, false);

        } catch (IOException io) {}
    }
}
