package org.fourthline.cling.g.b;

import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.transport.spi.StreamClientConfiguration;

/**
 * C must implement StreamClientConfiguration; a(StreamRequestMessage) declares
 * InterruptedException, so callers must handle interruption.
 */
public interface l<C extends StreamClientConfiguration> {

    public C c();

    public StreamResponseMessage a(StreamRequestMessage message) throws InterruptedException;

    public void b();
}
