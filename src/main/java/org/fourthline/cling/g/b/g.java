package org.fourthline.cling.g.b;

import java.net.NetworkInterface;

/**
 * Extends Runnable; a(...) takes the interface, both handlers and the converter, and declares f.
 */
public interface g<C> extends Runnable {

    void a(NetworkInterface networkInterface, org.fourthline.cling.g.a_2 requestHandler, h responseHandler, d converter)
            throws f;

    void b();

}
