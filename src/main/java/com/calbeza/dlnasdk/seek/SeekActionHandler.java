/*
 * Issues an AVTransport Seek with the given mode and target and only logs the result; the stored
 * Handler is never sent a message.
 */
package com.calbeza.dlnasdk.seek;

import android.os.Handler;
import android.util.Log;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.model.SeekMode;

public class SeekActionHandler extends org.jupnp.support.avtransport.callback.Seek {
    private Handler handler = null;

    /**
     * The target string is read according to the mode, for example an hh:mm:ss position for a
     * relative-time seek.
     */
    public SeekActionHandler(Handler handler, Service service, SeekMode mode, String target) {
        super(service, mode, target);
        this.handler = handler;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e("SeekAction", "seek action failed ");
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Lets the library's success handling run first, then logs the invocation for debugging.
        super.success(invocation);
        Log.d("SeekAction", "seek action success :  " + invocation);
    }
}
