/*
 * Datagram transport contract: init takes a bind address, a Router and a DatagramProcessor, and
 * the implementation sends messages, runs as a Runnable and is stopped by stop.
 */
package org.fourthline.cling.transport.spi;

import java.net.InetAddress;

import org.jupnp.model.message.OutgoingDatagramMessage;
import org.jupnp.transport.Router;
import org.jupnp.transport.spi.InitializationException;

public interface DatagramIO<C> extends Runnable {

    void send(OutgoingDatagramMessage message);

    void init(InetAddress bindAddress, Router responseHandler, DatagramProcessor converter)
            throws InitializationException;

    void stop();
}
