package org.fourthline.cling.g.b;

import java.net.InetAddress;

import org.fourthline.cling.c.c.c_2;

/**
 * Extends Runnable, so an instance can be handed to a thread or executor; C is unused here.
 */
public interface c<C> extends Runnable {

    void a(c_2 message);

    void a(InetAddress bindAddress, org.fourthline.cling.g.a_2 responseHandler, d converter)
            throws f;

    void b();
}
