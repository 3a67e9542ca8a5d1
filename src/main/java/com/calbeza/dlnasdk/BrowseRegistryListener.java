/*
 * Turns jUPnP registry events into entries in DLNAController's renderer and media-server lists.
 * Remote additions go through deviceAdded, which skips devices not fully hydrated, gathers the
 * UDN, friendly name, manufacturer, model and an absolute icon URL, and then sorts the device by
 * its type string and required service. Remote and local removals go through deviceRemoved, which
 * builds a key object holding only UDN and name and asks DLNAController to drop it, trying the
 * renderer list before the media-server list.
 */
package com.calbeza.dlnasdk;

import android.util.Log;

import com.calbeza.log.LoggerWrapper;

import java.net.URI;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

public class BrowseRegistryListener extends DefaultRegistryListener {


  @Override
  public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
    this.deviceAdded(device);
  }

  @Override
  public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
    this.deviceRemoved(device);
  }

  @Override
  public void localDeviceRemoved(Registry registry, LocalDevice device) {
    this.deviceRemoved(device);
  }

  public void deviceAdded(final Device device) {
    // Returns before any details are read, so a null or partly described device never reaches
    // either list.
    if (device == null || !device.isFullyHydrated())
      return;
    String uuid = device.getIdentity().getUdn().getIdentifierString();
    String name = device.getDetails().getFriendlyName();
    // Manufacturer and model default to empty strings, so a device lacking those details is still
    // registered; lookup exceptions are only printed.
    String manufacturer = "";
    String model = "";
    try {
      manufacturer = device.getDetails().getManufacturerDetails().getManufacturer();
    }catch(Exception e){
      e.printStackTrace();
    }
    try{
      model = device.getDetails().getModelDetails().getModelName();
    }catch(Exception e){
      e.printStackTrace();
    }
    String iconUrl = null;
    try {
      if (device instanceof RemoteDevice && device.hasIcons()) {
        RemoteDevice remoteDevice = (RemoteDevice) device;
        iconUrl = remoteDevice.getIdentity().getDescriptorURL().getProtocol() + "://" +
                remoteDevice.getIdentity().getDescriptorURL().getAuthority() + resolveBaseUrl(device.getIcons());
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    // Renderer is tested first; a device that is neither kind is not added but is still logged
    // below.
    if (isMediaRenderer(device)) {
      Renderer renderer = new Renderer(uuid, name, manufacturer, model, "");
      renderer.setServices(device.getServices());
      // The AVTransport service is stored on its own because MediaController2 sends every DLNA
      // playback command through renderer.getAvTransportService().
      renderer.setAvTransportService(device.findService(new UDAServiceType("AVTransport")));
      renderer.setIcons(device.getIcons());
      renderer.iconUrl = iconUrl;
      DLNAController.addRenderer(renderer);
    } else if (isMediaServer(device)) {
      MediaServer server = new MediaServer(uuid, name, manufacturer, model, "");
      server.setServices(device.getServices());
      server.setIcons(device.getIcons());
      server.iconUrl = iconUrl;
      DLNAController.addMediaServer(server);
    }
    LoggerWrapper.getLogger(BrowseRegistryListener.class).info("device added : " + name + " mod" + model + " manf :" + manufacturer);
    Log.d(TAG, "device added : " + name + " mod" + model + " manf :" + manufacturer);
  }

  public void deviceRemoved(final Device device) {
    String name = null;
    try {
      name = device.getDetails().getFriendlyName();
      String uuid = device.getIdentity().getUdn().getIdentifierString();
      // The Renderer is only a lookup key with UDN and name, so whether anything is removed
      // depends on how DLNAController compares entries.
      Renderer renderer = new Renderer(uuid, name, "", "", "");
      // Only when no renderer was removed is the same key tried as a media server; nothing is
      // logged if neither list held it, and exceptions such as a null device are printed and
      // swallowed.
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

  /**
   * Both the type string "MediaRenderer" and an AVTransport service are needed; a renderer type
   * without AVTransport is not treated as a renderer.
   */
  private boolean isMediaRenderer(Device device){
    if(device.getType().getType().equals("MediaRenderer") &&
            device.findService(new UDAServiceType("AVTransport")) != null)
      return true;
    return false;
  }

  /**
   * Needs the type string "MediaServer" plus a ContentDirectory service, the same two-part test as
   * for renderers.
   */
  private boolean isMediaServer(Device device){
    if(device.getType().getType().equals("MediaServer") &&
            device.findService(new UDAServiceType("ContentDirectory")) != null)
      return true;
    return false;
  }

  // picks the URI of the highest-priority icon that has a non-empty path
  private String resolveBaseUrl(Icon[] primaryIcons) {
  // Starts from the first icon, so the array must be non-empty, which the caller's hasIcons check
  // ensures. Width serves as priority and only a strictly larger width wins, so ties keep the
  // earlier icon: widths 48, 120, 120 pick the second. If no icon has a positive width and a
  // non-empty path, the first icon's URI is returned as is.
  URI base = primaryIcons[0].getUri();
  int highestPriority = 0;
  for(Icon icon: primaryIcons){
    int priority = icon.getWidth();
    URI iconUri = icon.getUri();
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
