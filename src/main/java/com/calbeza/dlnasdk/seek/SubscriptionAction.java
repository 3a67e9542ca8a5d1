/*
 * Sends a RenderingControl SetVolume action with the given level; success falls through to the
 * library, failures are ignored, and the Handler goes unused.
 */
package com.calbeza.dlnasdk.seek;

import android.os.Handler;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

public class SubscriptionAction extends org.jupnp.support.renderingcontrol.callback.SetVolume {

    private Handler handler = null;
    /**
     * The volume is passed straight to SetVolume without any range check here.
     */
    public SubscriptionAction(Handler handler, Service service, long volume) {
        super(service, volume);
        this.handler = handler;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
    }
}
