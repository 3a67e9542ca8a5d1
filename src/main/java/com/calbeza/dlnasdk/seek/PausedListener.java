/*
 * Wraps the jUPnP Pause action for MediaController2.pause on DLNA renderers and reports success
 * through the controller's handler. A pause the renderer rejects therefore leaves
 * MediaController2's playbackState as it was.
 */
package com.calbeza.dlnasdk.seek;

import android.os.Handler;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * After super.success runs, posts what 19 at once, and MediaController2 records
 * PAUSED_PLAYBACK. The three-argument callback does nothing.
 */
public class PausedListener extends org.jupnp.support.avtransport.callback.Pause {
    private Handler handler = null;
    public PausedListener(Handler handler, Service avTransportService) {
        super(avTransportService); this.handler = handler;
    }
    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        if (handler != null)
            handler.sendEmptyMessage(19);
    }
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }
}
