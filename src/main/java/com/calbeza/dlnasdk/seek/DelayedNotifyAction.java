/*
 * Sends a UPnP SetAVTransportURI action for a renderer and, once it succeeds, waits 1.2 seconds
 * and then posts message 2 to the optional Handler; failures are dropped silently.
 */
package com.calbeza.dlnasdk.seek;

import android.os.Handler;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

@SuppressWarnings("unchecked")
public class DelayedNotifyAction extends org.jupnp.support.avtransport.callback.SetAVTransportURI {

    Handler handler = null;

    public DelayedNotifyAction(Handler handler, Service service, String uri, String metadata) {
        super(service, uri, metadata);
        this.handler = handler;
    }


    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        try {
            // Sleeps on the callback's own thread, so the message arrives about 1200 ms after
            // success; an interrupt skips the message and prints the trace.
            Thread.sleep(1200);
            if(handler != null) handler.sendEmptyMessage(2);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
