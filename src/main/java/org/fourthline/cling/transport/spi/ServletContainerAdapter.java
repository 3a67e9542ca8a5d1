package org.fourthline.cling.transport.spi;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

public interface ServletContainerAdapter {

    void setExecutorService(ExecutorService executor);

    /**
     * Unlike the other methods, this one returns an int and may throw IOException.
     */
    int addConnector(String externalAddress, int port) throws IOException;

    void registerServlet(String endpoint, javax.servlet.Servlet handler);

    void startIfNotRunning();

    void stopIfRunning();
}
