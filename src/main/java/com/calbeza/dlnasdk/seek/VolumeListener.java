/*
 * Reads a DLNA renderer's current volume for MediaController2's first volume step and passes it to
 * code 18 600 ms later with the requested direction, 16 up or 17 down. If the call fails nothing
 * is posted, so the controller's volume stays -1 and the next step queries again.
 */
package com.calbeza.dlnasdk.seek;

import android.os.Handler;
import android.os.Message;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

public class VolumeListener extends org.jupnp.support.renderingcontrol.callback.GetVolume {
    private Handler handler = null;
    private int direction = -1;
    public VolumeListener(Handler handler, Service renderingService, int direction) {
        super(renderingService);
        this.handler = handler; this.direction = direction;
    }
    @Override
    public void received(ActionInvocation invocation, int currentVolume) {
        if (handler != null){
            Message msg = new Message();
            msg.what = 18;
            msg.arg1 = currentVolume; msg.arg2 = direction;
            handler.sendMessageDelayed(msg, 600);
        }
    }
    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
    }
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {}
}
