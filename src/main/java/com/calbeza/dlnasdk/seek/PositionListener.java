package com.calbeza.dlnasdk.seek;

import android.os.Handler;
import android.os.Message;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.model.PositionInfo;

/**
 * Posts what 14 at once with the PositionInfo result in obj, which MediaController2 casts back
 * to PositionInfo. A null result or null handler posts nothing, and the three-argument callback
 * does nothing.
 */
public class PositionListener extends org.jupnp.support.avtransport.callback.GetPositionInfo {
    private Handler handler;
    public PositionListener(Handler handler, Service avTransportService) { super(avTransportService); this.handler = handler;}
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }
    @Override
    public void received(ActionInvocation invocation, PositionInfo positionInfo) {
        if (handler != null){
            if(positionInfo != null){
                Message message = new Message();
                message.what = 14;
                message.obj = positionInfo;
                handler.sendMessage(message);
            }
        }
    }
    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
    }
}
