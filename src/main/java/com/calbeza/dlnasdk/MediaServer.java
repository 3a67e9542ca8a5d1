/*
 * Represents a discovered UPnP media server and runs ContentDirectory Browse and Search actions on
 * it through DLNAController. The ContentDirectory service is found lazily in the services array,
 * which must be set with setServices first. Results go back to the caller's Handler as a Message:
 * what 0 carries the failure text, and what 1 carries the DIDLContent with TotalMatches in arg1.
 * Only uuid, friendlyName, manufacturer and modelName travel through a Parcel.
 */
package com.calbeza.dlnasdk;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.calbeza.log.LoggerWrapper;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.contentdirectory.callback.Search;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;

public class MediaServer implements Parcelable {
    private static final Class<?> logClass = MediaServer.class;

    private Service[] services;
    /**
     * Caches the first ContentDirectory match from services. The cached value is kept even if
     * setServices is called again.
     */
    private Service contentDirectoryService;
    public String uuid;
    public String friendlyName;
    public String manufacturer;
    public String modelName;
    public String ipAddress;
    public String iconUrl = null;
    private Icon[] icons = null;

    public MediaServer(String uuid, String friendlyName, String manufacturer, String modelName, String ipAddress){
        this.uuid = uuid;
        this.friendlyName = friendlyName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
        this.ipAddress = ipAddress;
    }

    public void setIcons(Icon[] icons) {
        this.icons = icons;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. ipAddress, services and icons are
     * not carried, so a copy made from a Parcel cannot find a ContentDirectory service.
     */
    public MediaServer(Parcel in) {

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

    public static final Parcelable.Creator<MediaServer> CREATOR = new Parcelable.Creator<MediaServer>() {

        @Override
        public MediaServer[] newArray(int size) {
            return new MediaServer[size];
        }


        @Override
        public MediaServer createFromParcel(Parcel in) {
            return new MediaServer(in);
        }
    };

    public void setServices(Service[]services) {
        this.services = services;
    }

    public Service getContentDirectoryService() {
        // Scans only while nothing is cached. If no match is found it returns null and scans again
        // on the next call.
        if(contentDirectoryService == null && services != null && services.length > 0) {
            ServiceType serviceType = new UDAServiceType("ContentDirectory");
            for(Service srv : services) {
                if(serviceType.equals(srv.getServiceType())) {
                    contentDirectoryService = srv;
                    break;
                }
            }
        }
        return contentDirectoryService;
    }

    public void browse(String mediaId, long start, Long numberReturned, final Handler handler) {
        Service srv = getContentDirectoryService();
        if(srv != null) {
           // Asks for the direct children of mediaId with every property ("*"), starting at index
           // start, sorted by title ascending.
           DLNAController.executeBrowse(new Browse(srv, mediaId, BrowseFlag.DIRECT_CHILDREN, "*", start, numberReturned, new SortCriterion("+dc:title")) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = defaultMsg;
                        handler.sendMessage(msg);
                    LoggerWrapper.getLogger(logClass).info("failed browsing mediaserver, " + defaultMsg);
                }

                @Override
                public void updateStatus(Browse.Status status) {
                }

                @Override
                public void received(ActionInvocation invocation, DIDLContent result) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;

                        try {
                            // arg1 stays 0 if TotalMatches is missing or not a number. The
                            // DIDLContent is still delivered.
                            msg.arg1 = Integer.parseInt(invocation.getOutput("TotalMatches").toString());
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        handler.sendMessage(msg);
                }
            });
        }
        else{

                // In this branch, and when DLNAController has no UPnP service, no Message reaches
                // the handler at all.
                LoggerWrapper.getLogger(logClass).error("browsing mediaserver failed: connot fing contentDirectory service.. ");
        }
    }

    /**
     * Searches under containerId with searchCriteria. A null filter means all properties ("*").
     * The Handler protocol is the same as in browse.
     */
    public void searchServer(String containerId, String searchCriteria, final String filter, long totalToStart, final Handler handler) {
        Service srv = getContentDirectoryService();
        if(srv != null) {

            String searchFilter = filter;

            if(searchFilter == null) {
                searchFilter = "*";
            }

            // totalToStart is the start index, and null is passed as the maximum result count.
            DLNAController.executeSearch(new Search(srv, containerId, searchCriteria, searchFilter, totalToStart, null, new SortCriterion("+dc:title"))  {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMessage) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = defaultMessage;
                    handler.sendMessage(msg);
                    LoggerWrapper.getLogger(logClass).info("failed browsing mediaserver, " + defaultMessage);
                }

                @Override
                public void received(ActionInvocation invocation, DIDLContent result) {

                    Log.v("UPnPController", "ActionCallback received");

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;

                    try {
                        msg.arg1 = Integer.parseInt(invocation.getOutput("TotalMatches").toString());
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    handler.sendMessage(msg);

                }

                @Override
                public void updateStatus(Search.Status status) {
                }
            });
        }

        else{

            LoggerWrapper.getLogger(logClass).error("browsing mediaserver failed: connot fing contentDirectory service.. ");
        }

    }
}
