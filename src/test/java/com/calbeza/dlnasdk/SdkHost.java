package com.calbeza.dlnasdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.calbeza.dlnasdk.listeners.DLNAListener;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import fi.iki.elonen.NanoHTTPD;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.AirPlayReceiver;
import standin.CastReceiver;
import standin.DlnaMediaServer;
import standin.DlnaRenderer;
import standin.UpnpHost;

/**
 * Does the host's part for SDK tests: the phone's Wi-Fi address is 10.77.0.1 (the namespace's
 * v0), the OS binds SparklingDlnaService, and a DLNA TV and media server stand in on the same
 * address. Discovery starts once per test sandbox; the SDK keeps its state in statics.
 */
public final class SdkHost {
    public static final String WIFI_ADDRESS = "10.77.0.1";
    public static final ArrayList<Renderer> renderers = new ArrayList<>();
    public static final ArrayList<MediaServer> servers = new ArrayList<>();
    public static final ArrayList<String> completed = new ArrayList<>();
    public static final byte[] CLIP = new byte[5000];
    public static final String REMOTE = "http://" + WIFI_ADDRESS + ":8089";
    public static final ArrayList<String> uploads = new ArrayList<>();
    public static AirPlayReceiver airPlay;
    private static UpnpHost devices;

    private SdkHost() {
    }

    private static java.nio.file.Path storage;

    /** The phone's external storage, one folder for the whole run (Robolectric makes one per test). */
    public static synchronized java.io.File storage() throws Exception {
        if (storage == null) {
            storage = java.nio.file.Files.createTempDirectory("phone-storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        return storage.toFile();
    }

    public static void setWifiAddress(Context context) throws Exception {
        WifiInfo info = Shadow.newInstanceOf(WifiInfo.class);
        ShadowWifiInfo shadowInfo = Shadow.extract(info);
        shadowInfo.setInetAddress(InetAddress.getByName(WIFI_ADDRESS));
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static SparklingDlnaService dlnaService;

    /** The OS's part of bindService: one SparklingDlnaService, whose binder each test hands out. */
    public static void bindDlnaService(Application app) {
        if (dlnaService == null) {
            dlnaService = Robolectric.setupService(SparklingDlnaService.class);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SparklingDlnaService.class),
                dlnaService.onBind(new Intent(app, SparklingDlnaService.class)));
    }

    public static synchronized void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setWifiAddress(app);
        storage();
        if (devices != null) {
            // Robolectric empties the main looper between tests, which ends the SDK's position
            // polling; a phone's looper would have kept it going
            DLNAController.getMediaController().getHandler().sendEmptyMessage(7);
            return;
        }
        switchOnTvs();
        startDevices(app);
        DLNAController.setDlnaListener(new DLNAListener() {
            @Override
            public void onRendererListUpdate(ArrayList<Renderer> list) {
                synchronized (renderers) {
                    renderers.clear();
                    renderers.addAll(list);
                }
            }

            @Override
            public void onMediaServerListUpdate(ArrayList<MediaServer> list) {
                synchronized (servers) {
                    servers.clear();
                    servers.addAll(list);
                }
            }

            @Override
            public void onPlaybackCompleted(String id) {
                completed.add(id);
            }
        });
        DLNAController.initialize(app, "test");
    }

    /** What the OS and the devices around the phone provide; the app or test starts the SDK. */
    public static synchronized void startDevices(Application app) throws Exception {
        if (airPlay == null) {
            startRemoteServer();
            new CastReceiver("cast-1", "Stand-in Chromecast", 30000).publish(app,
                    (java.net.Inet4Address) InetAddress.getByName(WIFI_ADDRESS));
            airPlay = new AirPlayReceiver(WIFI_ADDRESS, 7000, 30, "1234");
        }
        bindDlnaService(app);
    }

    /** The DLNA TV and media server come on and announce themselves. */
    public static synchronized void switchOnTvs() throws Exception {
        if (devices == null) {
            devices = new UpnpHost(WIFI_ADDRESS,
                    DlnaRenderer.create("uuid:stand-in-tv", "Stand-in TV", 30),
                    DlnaMediaServer.create("uuid:stand-in-server", "Stand-in Server", "http://" + WIFI_ADDRESS + ":9",
                            "Beach walk", "City lights", "Mountain lake"));
        }
    }

    /**
     * Stands for the web: serves CLIP at /clip.mp4 and /photo.jpg and keeps what is posted, over
     * HTTP on 8089 and HTTPS (the build's certificate) on 8443.
     */
    private static void startRemoteServer() throws Exception {
        for (int i = 0; i < CLIP.length; i++) {
            CLIP[i] = (byte) i;
        }
        remoteServer(8089).start();
        NanoHTTPD secure = remoteServer(8443);
        secure.makeSecure(standin.WebStandIn.tls(System.getProperty("standin.keystore")).getServerSocketFactory(), null);
        secure.start();
    }

    private static NanoHTTPD remoteServer(int port) {
        return new NanoHTTPD(WIFI_ADDRESS, port) {
            @Override
            public Response serve(IHTTPSession session) {
                if (session.getMethod() == Method.POST) {
                    try {
                        byte[] body = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
                        new java.io.DataInputStream(session.getInputStream()).readFully(body);
                        uploads.add(session.getUri() + "?" + session.getQueryParameterString() + "\n" + new String(body, "UTF-8"));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    return newFixedLengthResponse("stored");
                }
                String type = session.getUri().endsWith(".jpg") ? "image/jpeg" : "video/mp4";
                return newFixedLengthResponse(Response.Status.OK, type, new java.io.ByteArrayInputStream(CLIP), CLIP.length);
            }
        };
    }

    public static Renderer renderer(String name) {
        synchronized (renderers) {
            for (Renderer renderer : renderers) {
                if (renderer.friendlyName.equals(name)) {
                    return renderer;
                }
            }
        }
        return null;
    }

    /** Lets main-looper time pass along with real time until condition holds, for at most seconds. */
    public static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
