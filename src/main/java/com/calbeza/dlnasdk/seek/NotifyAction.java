/*
 * Sends a UPnP AVTransport Stop action and, on success, posts empty message 12 to the Handler;
 * failures are ignored.
 */
package com.calbeza.dlnasdk.seek;

import android.os.Handler;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

@SuppressWarnings({"rawtypes","unchecked"})
public class NotifyAction extends org.jupnp.support.avtransport.callback.Stop {

    Handler handler = null;

    public NotifyAction(Handler handler, Service service) {
        super(service);
        this.handler = handler;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        // The check lets callers pass a null Handler when they don't need the notification.
        if(handler != null) {
            handler.sendEmptyMessage(12);
        }
    }

}
