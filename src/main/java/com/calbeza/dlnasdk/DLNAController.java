/*
 * Tracks discovered UPnP renderers and media servers and wires up the UPnP stack, the HTTP server
 * and the Chromecast and AirPlay controllers through static state. initialize sets up logging,
 * stores the context and creates the single instance, which binds SparklingDlnaService. When the
 * binding completes, serviceConnection builds the shared MediaController2, registers the registry
 * listener, starts a device search and then launches the HTTP server on a free port. Discovered
 * devices are added and removed through the static add/remove methods, and each change sends the
 * full list to the DLNAListener.
 */
package com.calbeza.dlnasdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.calbeza.dlnasdk.seek.MediaController2;
import com.calbeza.dlnasdk.listeners.DLNAListener;
import com.calbeza.log.LoggerWrapper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.fourthline.cling.android.AndroidUpnpService;

public class DLNAController {
    public static com.calbeza.chromecast.ChromecastController chromecastController;
    public static com.calbeza.airplay.AirPlayController airPlayController;

    /**
     * Each device kind is kept twice. The list keeps discovery order and is what listeners
     * receive, and the uuid map rejects duplicates and finds the stored instance on removal. The
     * add and remove methods always update both.
     */
    private static ArrayList<Renderer> renderers = new ArrayList<>();
    private static HashMap<String, Renderer> renderersByUuid = new HashMap<>();
    private static ArrayList<MediaServer> mediaServers = new ArrayList<>();
    private static HashMap<String, MediaServer> mediaServersByUuid = new HashMap<>();

    private static DLNAListener dlnaListener = null;

    private static AndroidUpnpService upnpService = null;

    private static DLNAController instance = null;

    public static int defaultPort = 43743;
    public static int basePort = 4343;
    /**
     * Set on the HTTP server thread by findFreePort and left at 0 until then. MediaItem builds its
     * local stream and artwork URLs from this value.
     */
    public static int httpPort;

    private static MediaController2 mediaController;
    private static com.calbeza.dlnasdk.http.WebServerThread httpServer = null;

    private  static Context context = null;

    /**
     * A logger failure is only printed, so setup continues. The service binding completes
     * asynchronously, and upnpService and mediaController stay null until onServiceConnected runs.
     * Calls such as selectRenderer therefore need that connection to exist first.
     */
    public static void initialize(Context context, String modelName) {
        
        try {
            LoggerWrapper.initLogger(context);
            LoggerWrapper.getLogger(DLNAController.class).info("Log service started.... :) " );

        } catch (Exception ex) {
            ex.printStackTrace();
        }       

          DLNAController.context = context;
          instance = new DLNAController(DLNAController.context, modelName);

          chromecastController = new com.calbeza.chromecast.ChromecastController(context);
          airPlayController = new com.calbeza.airplay.AirPlayController(context);
          airPlayController.start();

    }

    public static void setDlnaListener(DLNAListener listener) {
        dlnaListener = listener;
    }

    private DLNAController(Context context, String modelName)  {

        // BIND_AUTO_CREATE starts SparklingDlnaService if it is not already running. The binder
        // arrives later through serviceConnection.
        context.bindService(new Intent(context, SparklingDlnaService.class), serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * The port search and server start run on their own thread, so httpPort changes some time
     * after this method returns. An IllegalThreadStateException from start is ignored.
     */
    public void startServers() {
        Log.e("DLNAController", "Trying to start servers");
        Thread httpServerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                httpPort = findFreePort(basePort);
                Log.d("", "starting http server.     port " + httpPort);
                try {
                    httpServer = new com.calbeza.dlnasdk.http.WebServerThread(httpPort);
                    httpServer.start();
                }
                catch (IllegalThreadStateException ex) {
                    
                }
            }
        });
        httpServerThread.start();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        // The UPnP setup and startServers sit in separate try blocks, so the HTTP server still
        // starts when the UPnP part throws.
        public void onServiceConnected(ComponentName className, IBinder service) {

            try {
                Log.d("DLNAController", "onServiceConnected upnp");

                // The binder returned by SparklingDlnaService is cast straight to AndroidUpnpService, which relies
                // on the service running in this process.
                upnpService = (AndroidUpnpService) service;
                mediaController = new MediaController2(upnpService);
                // The callback reads dlnaListener when each event fires, so a listener set after
                // connection still receives completion events.
                mediaController.setCompletionCallback(new MediaController2.CompletionCallback() {
                    @Override
                    public void onPlaybackCompleted(String deviceId) {
                        if (dlnaListener != null) {
                            dlnaListener.onPlaybackCompleted(deviceId);
                        }
                    }
                });

                // registryListener is attached first, so it is in place before the search() call
                // below, which searchRenderer also makes.
                upnpService.getRegistry().addListener(registryListener);

                Collection<org.jupnp.model.meta.LocalDevice> localDevices = upnpService.getRegistry().getLocalDevices();
                for (org.jupnp.model.meta.Device d : localDevices) {
                    Log.d("DLNAController", "onServiceConnected device == " + d);
                }

                upnpService.getControlPoint().search();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
            try {
                startServers();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }

            
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only upnpService is cleared here. mediaController keeps the service it was built
            // with.
            upnpService = null;
        }
    };

    private BrowseRegistryListener registryListener = new BrowseRegistryListener();

    // Tries ports upward from minPort until a ServerSocket can be bound, then releases it.
    private static int findFreePort(int minPort) {

        ServerSocket socket = null;
        int port = minPort;

        // Worked example: if port 4343 is taken and 4344 is free, the first constructor throws and
        // port becomes 4344. The second attempt succeeds, and finally closes that socket so the
        // server can bind the port. 4344 is returned. The loop only ends through the break.
        while (socket == null) {
            try {
                socket = new ServerSocket(port);
                break;
            } catch (IOException e) {
                port++;
                socket = null;
            } finally {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return port;
    }

    /**
     * Null devices and uuids already known are ignored without a callback. Otherwise the device is
     * appended and the listener receives the whole shared list, not just the new entry.
     */
    public static void addRenderer(Renderer device) {

        if (device != null) {
            if (!renderersByUuid.containsKey(device.uuid)) {
                renderersByUuid.put(device.uuid, device);
                renderers.add(device);

                if (dlnaListener != null) {
                    dlnaListener.onRendererListUpdate(renderers);
                }
            }
        }
    }

    /**
     * Applies the same duplicate and notification rules as addRenderer, for media servers.
     */
    public static void addMediaServer(MediaServer device) {

        if (device != null) {
            if (!mediaServersByUuid.containsKey(device.uuid)) {
                mediaServersByUuid.put(device.uuid, device);
                mediaServers.add(device);

                if (dlnaListener != null) {
                    dlnaListener.onMediaServerListUpdate(mediaServers);
                }
            }
        }
    }

    /**
     * The lookup is by uuid, so a different object with the same uuid removes the stored instance.
     * That stored instance is what is taken out of the list. Returns false for null or unknown
     * devices and does not notify the listener.
     */
    public static boolean removeRenderer(Renderer d) {
        boolean hasDeviceBeenFound = false;

        if (d != null) {
            Renderer device = renderersByUuid.get(d.uuid);
            if (device != null) {
                renderersByUuid.remove(device.uuid);
                renderers.remove(device);
                hasDeviceBeenFound = true;

                if (dlnaListener != null) {
                    dlnaListener.onRendererListUpdate(renderers);
                }
            }
        }
        return hasDeviceBeenFound;
     }

    public static boolean removeMediaServer(MediaServer d) {
        boolean hasDeviceBeenFound = false;

        if (d != null) {
            MediaServer device = mediaServersByUuid.get(d.uuid);
            if (device != null) {
                mediaServersByUuid.remove(device.uuid);
                mediaServers.remove(device);
                hasDeviceBeenFound = true;

                if (dlnaListener != null) {
                    dlnaListener.onMediaServerListUpdate(mediaServers);
                }
            }
        }
        return hasDeviceBeenFound;

    }

    public static MediaController2 getMediaController() {
        return mediaController;
    }

    public static void selectRenderer(Renderer device) {
        mediaController.setRenderer(device);
    }

    public static Context getContext() {
        return context;
    }



    /**
     * Returns 0 when the controller is missing or throws, so 0 also stands for "unknown".
     */
    public static long getDuration() {
        long duration = 0;

        try {
            duration = getMediaController().getDuration();
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return duration;
    }

    public static long getPosition() {
        long  position = 0;

        try {
            position = getMediaController().getPosition();
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return position;
    }

    /**
     * Does nothing until the service is connected. Devices found by the search reach
     * registryListener.
     */
    public static void searchRenderer() {
        try {
            if (upnpService != null) {
                upnpService.getControlPoint().search();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * While upnpService is null the action is dropped without its failure callback running, so the
     * caller never hears back.
     */
    public static void executeBrowse(org.jupnp.support.contentdirectory.callback.Browse action) {
        try {
            if (upnpService != null) {
                upnpService.getControlPoint().execute(action);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void executeSearch(org.jupnp.support.contentdirectory.callback.Search action) {
        try {
            if (upnpService != null) {
                upnpService.getControlPoint().execute(action);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
