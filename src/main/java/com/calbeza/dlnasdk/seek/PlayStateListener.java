package com.calbeza.dlnasdk.seek;

import android.os.Handler;
import android.os.Message;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.model.TransportAction;

/**
 * Replies reach the handler 200 ms later. The three-argument callback posts what 21. The array
 * callback posts what 20, with arg1 1 if the array holds TransportAction.Play and 0 otherwise; a
 * null or empty array counts as 0.
 */
public class PlayStateListener extends org.jupnp.support.avtransport.callback.GetCurrentTransportActions {
    private Handler handler = null;
    public PlayStateListener(Handler handler, Service avTransportService) {
        super(avTransportService); this.handler = handler;
    }
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        if(handler != null)
            handler.sendEmptyMessageDelayed(21, 200);
    }
    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
    }
    @Override
    public void received(ActionInvocation invocation, TransportAction[] actions) {
        if(handler != null){
            boolean isPlay = false;
            if(actions!= null && actions.length > 0){
                for(TransportAction action: actions) {
                    if (action == TransportAction.Play) {
                        isPlay = true;
                        break;
                    }
                }
            }
            Message message = new Message();
            message.arg1 = isPlay ? 1 : 0;
            message.what = 20;
            handler.sendMessageDelayed(message, 200);
        }
    }
}
