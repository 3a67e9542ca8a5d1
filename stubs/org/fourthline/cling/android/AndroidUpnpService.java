/*
 * Stand-in for cling's Android glue (not served): what the binder of AndroidUpnpServiceImpl
 * offers, the registry and the control point of a jUPnP UpnpService.
 */
package org.fourthline.cling.android;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {
    Registry getRegistry();

    ControlPoint getControlPoint();
}
