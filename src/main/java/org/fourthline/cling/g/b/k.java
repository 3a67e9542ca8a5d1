package org.fourthline.cling.g.b;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

public interface k {

    void a(ExecutorService executor);

    /**
     * Unlike the other overloads of a, this one returns an int and may throw IOException.
     */
    int a(String externalAddress, int port) throws IOException;

    void a(String endpoint, javax.servlet.Servlet handler);

    void a();

    void b();
}
