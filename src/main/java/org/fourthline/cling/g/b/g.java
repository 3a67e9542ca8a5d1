package org.fourthline.cling.g.b;

import java.net.NetworkInterface;

/**
 * Extends Runnable; a(...) takes the interface, both handlers and the converter, and declares f.
 */
public interface g<C> extends Runnable {

    void a(NetworkInterface networkInterface, org.jupnp.transport.Router requestHandler, org.jupnp.transport.spi.NetworkAddressFactory responseHandler, d converter)
            throws org.jupnp.transport.spi.InitializationException;

    void b();

}
