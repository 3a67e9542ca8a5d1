package org.fourthline.cling.transport.spi;

public interface GENAEventProcessor {

    /**
     * These overloads differ only in parameter type, so the argument's static type chooses the
     * call.
     */
    void writeBody(org.jupnp.model.message.gena.OutgoingEventRequestMessage request) throws org.jupnp.model.UnsupportedDataException;

    void readBody(org.jupnp.model.message.gena.IncomingEventRequestMessage response) throws org.jupnp.model.UnsupportedDataException;
}
