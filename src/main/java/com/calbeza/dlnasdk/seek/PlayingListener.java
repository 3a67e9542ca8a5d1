package com.calbeza.dlnasdk.seek;

import android.os.Handler;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * After super.success, posts what 11. MediaController2 marks the state as PLAYING, and the first
 * such message starts its 800 ms refresh loop.
 */
public class PlayingListener extends org.jupnp.support.avtransport.callback.Play {
    Handler handler = null;
    public PlayingListener(Handler handler, Service avTransportService, String playSpeed) {
        super(avTransportService, playSpeed);
        this.handler = handler;
    }    
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }
    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        if(handler != null)
          handler.sendEmptyMessage(11);
    }

}
