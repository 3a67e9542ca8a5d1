package org.fourthline.cling.g.b;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.jupnp.model.UnsupportedDataException;
import org.jupnp.model.message.IncomingDatagramMessage;
import org.jupnp.model.message.OutgoingDatagramMessage;

/**
 * Converts between messages and datagrams.
 */
public interface d {

    /**
     * Incoming datagrams also need the bind address; both directions declare
     * UnsupportedDataException.
     */
    IncomingDatagramMessage a(InetAddress bindAddress, DatagramPacket datagram) throws UnsupportedDataException;
    DatagramPacket a(OutgoingDatagramMessage message) throws UnsupportedDataException;
}
