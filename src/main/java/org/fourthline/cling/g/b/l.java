package org.fourthline.cling.g.b;

import org.fourthline.cling.c.c.d_2;

/**
 * C must implement m; a(d_2) declares InterruptedException, so callers must handle interruption.
 */
public interface l<C extends m> {

    public C c();

    public org.fourthline.cling.c.c.e a(d_2 message) throws InterruptedException;

    public void b();
}
