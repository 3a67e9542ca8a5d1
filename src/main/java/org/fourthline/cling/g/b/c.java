package org.fourthline.cling.g.b;

import java.net.InetAddress;

import org.jupnp.model.message.OutgoingDatagramMessage;
import org.jupnp.transport.Router;
import org.jupnp.transport.spi.InitializationException;

/**
 * Extends Runnable, so an instance can be handed to a thread or executor; C is unused here.
 */
public interface c<C> extends Runnable {

    void a(OutgoingDatagramMessage message);

    void a(InetAddress bindAddress, Router responseHandler, d converter)
            throws InitializationException;

    void b();
}
