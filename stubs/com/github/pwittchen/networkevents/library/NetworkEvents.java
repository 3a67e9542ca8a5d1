/*
 * Replacement for networkevents' NetworkEvents (not served). While registered it posts a
 * ConnectivityChanged on the bus, on the main thread, when it starts, on each connectivity
 * broadcast and on each enableInternetCheck(). The status comes from the ConnectivityManager; on
 * Wi-Fi, with the internet check on, a request to PING_URL that answers 204 tells whether the
 * internet is reached.
 */
package com.github.pwittchen.networkevents.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike the networkevents library, which also posts WifiSignalStrengthChanged when the Wi-Fi
 * signal changes, this stub registers only for connectivity broadcasts and posts only
 * ConnectivityChanged.
 */
public class NetworkEvents {
    public static final String PING_URL = "http://clients3.google.com/generate_204";
    private final Context context;
    private final BusWrapper bus;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean internetCheck;
    private boolean registered;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            check();
        }
    };

    public NetworkEvents(Context context, BusWrapper bus) {
        this.context = context;
        this.bus = bus;
    }

    public NetworkEvents enableInternetCheck() {
        internetCheck = true;
        if (registered) {
            check();
        }
        return this;
    }

    public void register() {
        registered = true;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        check();
    }

    public void unregister() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }

    private void check() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            post(ConnectivityStatus.OFFLINE);
        } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
            post(ConnectivityStatus.MOBILE_CONNECTED);
        } else if (!internetCheck) {
            post(ConnectivityStatus.UNKNOWN);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    post(pingSucceeds() ? ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET
                            : ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET);
                }
            }).start();
        }
    }

    private static boolean pingSucceeds() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(PING_URL).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setUseCaches(false);
            try {
                return connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void post(final ConnectivityStatus status) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (registered) {
                    bus.post(new ConnectivityChanged(status));
                }
            }
        });
    }
}
