package org.fourthline.cling.g.b;

import java.util.concurrent.ExecutorService;

import org.jupnp.model.ServerClientTokens;
import org.jupnp.transport.spi.StreamClientConfiguration;

/**
 * Base implementation of {@link StreamClientConfiguration} holding an executor service and two integer settings.
 */
public abstract class b_2 implements StreamClientConfiguration {

    /**
     * Returned as-is by getRequestExecutorService(); the constructor does not check it for null.
     */
    protected ExecutorService b;

    /**
     * Protected defaults, 60 and 5, that a subclass may overwrite before getTimeoutSeconds() or getLogWarningSeconds() is read.
     */
    protected int c = 60;
    protected int d = 5;


    /**
     * Initializes instance variables but does not create or modify anything else.
     */
    protected b_2(ExecutorService executor) {
        this.b = executor;
    }


    /**
     * @return The configured executor.
     */
    @Override
    public ExecutorService getRequestExecutorService() {
        return b;
    }


    /**
     * @return The value of {@link #c}, 60 unless changed by a subclass.
     */
    @Override
    public int getTimeoutSeconds() {
        return c;
    }

    /**
     * @return The value of {@link #d}, 5 unless changed by a subclass.
     */
    @Override
    public int getLogWarningSeconds() {
        return d;
    }


    /**
     * Returns the string form of a {@link ServerClientTokens} built from both values.
     */
    public String getUserAgentValue(int first, int second) {
        // Builds a new instance on every call, so nothing is cached between calls.
        return new ServerClientTokens(first, second).toString();
    }
}
