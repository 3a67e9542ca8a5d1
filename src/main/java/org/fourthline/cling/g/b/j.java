package org.fourthline.cling.g.b;

public interface j {

    /**
     * a and b each come in pairs, one taking b_2 and one taking c; the argument's static type
     * picks the overload.
     */
    void a(org.jupnp.model.gena.LocalGENASubscription subscription, org.jupnp.model.action.ActionInvocation eventType) throws org.jupnp.model.UnsupportedDataException;

    void a(org.jupnp.model.gena.RemoteGENASubscription subscription, org.jupnp.model.action.ActionInvocation eventType) throws org.jupnp.model.UnsupportedDataException;

    void b(org.jupnp.model.gena.LocalGENASubscription subscription, org.jupnp.model.action.ActionInvocation eventType) throws org.jupnp.model.UnsupportedDataException;

    void b(org.jupnp.model.gena.RemoteGENASubscription subscription, org.jupnp.model.action.ActionInvocation eventType) throws org.jupnp.model.UnsupportedDataException;
}
