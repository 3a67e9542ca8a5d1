package org.fourthline.cling.transport.spi;

public interface SOAPActionProcessor {

    /**
     * writeBody and readBody each come in pairs, one taking an ActionRequestMessage and one taking an
     * ActionResponseMessage; the argument's static type picks the overload.
     */
    void writeBody(org.jupnp.model.message.control.ActionRequestMessage message, org.jupnp.model.action.ActionInvocation invocation) throws org.jupnp.model.UnsupportedDataException;

    void writeBody(org.jupnp.model.message.control.ActionResponseMessage message, org.jupnp.model.action.ActionInvocation invocation) throws org.jupnp.model.UnsupportedDataException;

    void readBody(org.jupnp.model.message.control.ActionRequestMessage message, org.jupnp.model.action.ActionInvocation invocation) throws org.jupnp.model.UnsupportedDataException;

    void readBody(org.jupnp.model.message.control.ActionResponseMessage message, org.jupnp.model.action.ActionInvocation invocation) throws org.jupnp.model.UnsupportedDataException;
}
