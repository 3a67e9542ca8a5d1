package org.fourthline.cling.transport.spi;

import java.net.NetworkInterface;

/**
 * Extends Runnable; init(...) takes the interface, both handlers and the converter, and declares InitializationException.
 */
public interface MulticastReceiver<C> extends Runnable {

    void init(NetworkInterface networkInterface, org.jupnp.transport.Router requestHandler, org.jupnp.transport.spi.NetworkAddressFactory responseHandler, DatagramProcessor converter)
            throws org.jupnp.transport.spi.InitializationException;

    void stop();

}
