package org.fourthline.cling.transport.spi;

import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.transport.spi.StreamClientConfiguration;

/**
 * C must implement StreamClientConfiguration; sendRequest(StreamRequestMessage) declares
 * InterruptedException, so callers must handle interruption.
 */
public interface StreamClient<C extends StreamClientConfiguration> {

    public C getConfiguration();

    public StreamResponseMessage sendRequest(StreamRequestMessage message) throws InterruptedException;

    public void stop();
}
