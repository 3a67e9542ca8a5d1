/*
 * Represents a playback target found on the network, marked as DLNA by default or as Chromecast or
 * AirPlay through setType. Every playback and volume call goes to DLNAController's shared
 * MediaController2 and swallows exceptions. The AVTransport and RenderingControl services are
 * found lazily in the array given to setServices and then cached. A Parcel carries only the four
 * identity strings.
 */
package com.calbeza.dlnasdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;

public class Renderer implements Parcelable {
    private Service[] services;
    private Service avTransportService;
    private Service renderingControlService;
    private Icon[] icons = null;
    public String iconUrl = null;
    public String sequence = null;

    public enum RendererType {
        DLNA,
        CHROMECAST,
        AIRPLAY
    }

    public String uuid;
    public String friendlyName;
    public String manufacturer;
    public String modelName;
    public String ipAddress;

    /**
     * Defaults to DLNA. No method in this class branches on it.
     */
    private RendererType type = RendererType.DLNA;

    public Renderer(String uuid, String friendlyName, String manufacturer, String modelName, String ipAddress){
        this.uuid = uuid;
        this.friendlyName = friendlyName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
        this.ipAddress = ipAddress;
    }

    public void setIcons(Icon[] icons) {
        this.icons = icons;
    }

    public void setSequence(String sequence) {this.sequence = sequence;}

    /**
     * Reads in write order. type, ipAddress, sequence and services are not carried, so a copy made
     * from a Parcel comes back as DLNA with no services.
     */
    public Renderer(Parcel in) {

        uuid = in.readString();
        friendlyName = in.readString();
        manufacturer = in.readString();
        modelName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(friendlyName);
        dest.writeString(manufacturer);
        dest.writeString(modelName);
    }

    public static final Parcelable.Creator<Renderer> CREATOR = new Parcelable.Creator<Renderer>() {

        @Override
        public Renderer[] newArray(int size) {
            return new Renderer[size];
        }


        @Override
        public Renderer createFromParcel(Parcel in) {
            return new Renderer(in);
        }
    };

    public void setServices(Service[]services) {
        this.services = services;
    }

    public void setType(Renderer.RendererType type) {
        this.type = type;
    }
    public Renderer.RendererType getType() {
        return  type;
    }

    /**
     * The shared controller acts on whichever renderer was last passed to
     * DLNAController.selectRenderer, not necessarily this object. Any exception is ignored without
     * output, including the one thrown before the service has connected.
     */
    public void play(String uri) {

        try {
            DLNAController.getMediaController().loadUri(uri, "");
        } catch (Exception ex) {

        }
    }

    public void play(MediaItem mediaItem) {
        try {
            DLNAController.getMediaController().loadMedia(mediaItem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stop() {
        try {
            DLNAController.getMediaController().stop();
        } catch (Exception ex) {

        }
    }

    public void pause() {
        try {
            DLNAController.getMediaController().pause();
        } catch (Exception ex) {

        }
    }

    public void seek(long startPosition) {
        try {
            DLNAController.getMediaController().seekTo(startPosition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void increaseVolume() {
        try {
            DLNAController.getMediaController().increaseVolume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void decreaseVolume() {
        try {
            DLNAController.getMediaController().decreaseVolume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Service getAvTransportService() {
        // Scans only while nothing is cached and keeps the first match. Returns null when services
        // is unset or has no AVTransport.
        if(avTransportService == null && services != null && services.length > 0) {
            ServiceType serviceType = new UDAServiceType("AVTransport");
            for(Service srv : services) {
                if(serviceType.equals(srv.getServiceType())) {
                    avTransportService = srv;
                    break;
                }
            }
        }
        return avTransportService;
    }

    /**
     * Replaces the cache, so getAvTransportService returns this service without scanning.
     */
    public void setAvTransportService(Service service) {
        this.avTransportService = service;
    }

    public Service getRenderingControlService() {
        if(renderingControlService == null && services != null && services.length > 0) {
            ServiceType serviceType = new UDAServiceType("RenderingControl");
            for(Service srv : services) {
                if(serviceType.equals(srv.getServiceType())) {
                    renderingControlService = srv;
                    break;
                }
            }
        }
        return renderingControlService;
    }
}
