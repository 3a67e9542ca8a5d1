package org.fourthline.cling.g.b;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.fourthline.cling.c.c.c_2;

/**
 * Converts between messages and datagrams.
 */
public interface d {

    /**
     * Incoming datagrams also need the bind address; both directions declare
     * org.fourthline.cling.c.i.
     */
    org.fourthline.cling.c.c.b_2 a(InetAddress bindAddress, DatagramPacket datagram) throws org.fourthline.cling.c.i;
    DatagramPacket a(c_2 message) throws org.fourthline.cling.c.i;
}
