/*
 * Receives callbacks about renderer and media server list changes, transport state updates and
 * finished playback; every method body is empty, so a subclass overrides only the events it needs.
 */
package com.calbeza.dlnasdk.listeners;

import com.calbeza.dlnasdk.MediaServer;
import com.calbeza.dlnasdk.Renderer;

import java.util.ArrayList;

import org.jupnp.support.model.TransportInfo;

public class DLNAListener {
    public void onRendererListUpdate(ArrayList<Renderer> rendererModelList) {

    }

    public void onMediaServerListUpdate(ArrayList<MediaServer> mediaServerList) {

    }

    public void onTransportInfoUpdate(TransportInfo state) {

    }

    public void onPlaybackCompleted(String deviceId) {

    }
}
