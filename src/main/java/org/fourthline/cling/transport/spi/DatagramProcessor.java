package org.fourthline.cling.transport.spi;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.jupnp.model.UnsupportedDataException;
import org.jupnp.model.message.IncomingDatagramMessage;
import org.jupnp.model.message.OutgoingDatagramMessage;

/**
 * Converts between messages and datagrams.
 */
public interface DatagramProcessor {

    /**
     * Incoming datagrams also need the bind address; both directions declare
     * UnsupportedDataException.
     */
    IncomingDatagramMessage read(InetAddress bindAddress, DatagramPacket datagram) throws UnsupportedDataException;
    DatagramPacket write(OutgoingDatagramMessage message) throws UnsupportedDataException;
}
