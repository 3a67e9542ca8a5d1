package org.fourthline.cling.transport.spi;

import java.util.concurrent.ExecutorService;

import org.jupnp.model.ServerClientTokens;
import org.jupnp.transport.spi.StreamClientConfiguration;

/**
 * Base implementation of {@link StreamClientConfiguration} holding an executor service and two integer settings.
 */
public abstract class AbstractStreamClientConfiguration implements StreamClientConfiguration {

    /**
     * Returned as-is by getRequestExecutorService(); the constructor does not check it for null.
     */
    protected ExecutorService requestExecutorService;

    /**
     * Protected defaults, 60 and 5, that a subclass may overwrite before getTimeoutSeconds() or getLogWarningSeconds() is read.
     */
    protected int timeoutSeconds = 60;
    protected int logWarningSeconds = 5;


    /**
     * Initializes instance variables but does not create or modify anything else.
     */
    protected AbstractStreamClientConfiguration(ExecutorService executor) {
        this.requestExecutorService = executor;
    }


    /**
     * @return The configured executor.
     */
    @Override
    public ExecutorService getRequestExecutorService() {
        return requestExecutorService;
    }


    /**
     * @return The value of {@link #timeoutSeconds}, 60 unless changed by a subclass.
     */
    @Override
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * @return The value of {@link #logWarningSeconds}, 5 unless changed by a subclass.
     */
    @Override
    public int getLogWarningSeconds() {
        return logWarningSeconds;
    }


    /**
     * Returns the string form of a {@link ServerClientTokens} built from both values.
     */
    public String getUserAgentValue(int majorVersion, int minorVersion) {
        // Builds a new instance on every call, so nothing is cached between calls.
        return new ServerClientTokens(majorVersion, minorVersion).toString();
    }
}
