package org.fourthline.cling.g.b;

public interface j {

    /**
     * a and b each come in pairs, one taking an ActionRequestMessage and one taking an
     * ActionResponseMessage; the argument's static type picks the overload.
     */
    void a(org.jupnp.model.message.control.ActionRequestMessage message, org.jupnp.model.action.ActionInvocation invocation) throws org.jupnp.model.UnsupportedDataException;

    void a(org.jupnp.model.message.control.ActionResponseMessage message, org.jupnp.model.action.ActionInvocation invocation) throws org.jupnp.model.UnsupportedDataException;

    void b(org.jupnp.model.message.control.ActionRequestMessage message, org.jupnp.model.action.ActionInvocation invocation) throws org.jupnp.model.UnsupportedDataException;

    void b(org.jupnp.model.message.control.ActionResponseMessage message, org.jupnp.model.action.ActionInvocation invocation) throws org.jupnp.model.UnsupportedDataException;
}
