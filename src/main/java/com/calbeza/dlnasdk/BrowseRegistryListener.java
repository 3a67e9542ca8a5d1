package com.calbeza.dlnasdk;

import android.util.Log;

import com.calbeza.log.LoggerWrapper;

import java.net.URI;

import org.fourthline.cling.c.d.c;
import org.fourthline.cling.c.d.f;
import org.fourthline.cling.c.d.g;
import org.fourthline.cling.c.d.l;
import org.fourthline.cling.c.d.m;
import org.fourthline.cling.c.h.ad;
import org.fourthline.cling.e.d;

/**
 * Turns registry callbacks into renderer and media-server entries on DLNAController. Entries are
 * added and removed by the device's uuid string.
 */
public class BrowseRegistryListener extends org.fourthline.cling.e.a_2 {


  @Override
  public void a(d registry, l device) {
    this.deviceAdded(device);
  }

  @Override
  public void b(d registry, l device) {
    this.deviceRemoved(device);
  }

  /**
   * This callback goes through the same removal path as the one above, so both kinds of device
   * leave the same lists.
   */
  @Override
  public void a(d p1, g device) {
    this.deviceRemoved(device);
  }

  /**
   * Only a MediaRenderer with an "AVTransport" service or a MediaServer with a "ContentDirectory"
   * service is registered; any other device is only logged. Manufacturer and model stay "" when
   * their lookup throws, so a partial description still registers.
   */
  public void deviceAdded(final c device) {
    if (device == null || !device.q())
      return;
    String uuid = device.a().a().a();
    String name = device.d().b();
    String manufacturer = "";
    String model = "";
    try {
      manufacturer = device.d().c().a();
    }catch(Exception e){
      e.printStackTrace();
    }
    try{
      model = device.d().d().a();
    }catch(Exception e){
      e.printStackTrace();
    }
    String iconUrl = null;
    try {
      if (device instanceof l && device.f()) {
        l rDevice = (l) device;
        iconUrl = ((m) rDevice.a()).c().getProtocol() + "://" +
                ((m) rDevice.a()).c().getAuthority() + resolveBaseUrl(device.e());
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    if (isMediaRenderer(device)) {
      Renderer renderer = new Renderer(uuid, name, manufacturer, model, "");
      renderer.setServices(device.k());
      renderer.setAvTransportService(device.b(new ad("AVTransport")));
      renderer.setIcons(device.e());
      renderer.iconUrl = iconUrl;
      DLNAController.addRenderer(renderer);
    } else if (isMediaServer(device)) {
      MediaServer server = new MediaServer(uuid, name, manufacturer, model, "");
      server.setServices(device.k());
      server.setIcons(device.e());
      server.iconUrl = iconUrl;
      DLNAController.addMediaServer(server);
    }
    LoggerWrapper.getLogger(BrowseRegistryListener.class).info("device added : " + name + " mod" + model + " manf :" + manufacturer);
    Log.d(TAG, "device added : " + name + " mod" + model + " manf :" + manufacturer);
  }

  /**
   * Builds throwaway entries from uuid and name only. The server list is tried only when nothing
   * was removed from the renderer list. Any exception, including one from a null device, is
   * printed and swallowed.
   */
  public void deviceRemoved(final c device) {
    String name = null;
    try {
      name = device.d().b();
      String uuid = device.a().a().a();
      Renderer renderer = new Renderer(uuid, name, "", "", "");
      if (DLNAController.removeRenderer(renderer)) {
        LoggerWrapper.getLogger(BrowseRegistryListener.class).info("removed renderer: " + name);
      } else {
        MediaServer server = new MediaServer(uuid, name, "", "", "");
        if(DLNAController.removeMediaServer(server))
        LoggerWrapper.getLogger(BrowseRegistryListener.class).info("removing media server: " + name);
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  private boolean isMediaRenderer(c device){
    if(device.c().d().equals("MediaRenderer") &&
            device.b(new ad("AVTransport")) != null)
      return true;
    return false;
  }

  private boolean isMediaServer(c device){
    if(device.c().d().equals("MediaServer") &&
            device.b(new ad("ContentDirectory")) != null)
      return true;
    return false;
  }

  // picks the URI of the highest-priority icon that has a non-empty path
  private String resolveBaseUrl(f[] primaryIcons) {
  // An empty array throws here, and a null first URI throws at toString; the caller catches both
  // and leaves iconUrl null. Icons with priority 0 or less never win, and on equal priority the
  // earliest icon is kept.
  URI base = primaryIcons[0].e();
  int highestPriority = 0;
  for(f icon: primaryIcons){
    int priority = icon.b();
    URI iconUri = icon.e();
    if(priority > highestPriority && iconUri != null &&
            iconUri.getPath() != null && !iconUri.getPath().isEmpty())
    {
      base = iconUri;
      highestPriority = priority;
    }
  }
  return base.toString();
}

  private final String TAG = "BrowseRegistryListener";
}
