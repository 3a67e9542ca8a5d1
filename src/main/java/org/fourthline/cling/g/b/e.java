package org.fourthline.cling.g.b;

public interface e {

    /**
     * These overloads differ only in parameter type, so the argument's static type chooses the
     * call.
     */
    void a(org.jupnp.model.message.gena.OutgoingEventRequestMessage request) throws org.jupnp.model.UnsupportedDataException;

    void a(org.jupnp.model.message.gena.IncomingEventRequestMessage response) throws org.jupnp.model.UnsupportedDataException;
}
