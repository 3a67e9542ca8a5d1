package com.peltemex.videocast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calbeza.dlnasdk.SdkHost;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.WebStandIn;

/**
 * Does the host's part for app tests: the web stand-in answers as the JVM's proxy (port 8118,
 * set in the pom), the phone is on Wi-Fi at 10.77.0.1, the Cast and AirPlay TVs are on and the
 * OS binds the SDK's service.
 */
public final class AppHost {
    public static WebStandIn web;

    private AppHost() {
    }

    public static synchronized Application start() throws Exception {
        if (web == null) {
            web = new WebStandIn(8118, System.getProperty("standin.keystore"), "US");
        }
        Application app = RuntimeEnvironment.getApplication();
        SdkHost.setWifiAddress(app);
        SdkHost.storage();
        setWifi(app, true);
        SdkHost.startDevices(app);
        return app;
    }

    public static void setWifi(Context context, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
