/*
 * Forwards JmDNS events for AirPlay services to AirPlayController: each added service is passed to
 * addDevice as a new AirPlayDevice named after the service, and a removed one is matched by the id
 * rebuilt from its address and port. When an event carries no address, the info is requested again
 * from JmDNS, waiting up to 2000 ms.
 */
package com.calbeza.airplay;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import com.calbeza.log.LoggerWrapper;

public class AirPlayListener implements ServiceListener {

	private static final Class<?> logClass = AirPlayListener.class;
	
    public AirPlayListener()
    {
        LoggerWrapper.getLogger(logClass).info("AirPlay listener started.");
    }

    @Override
    public void serviceAdded(ServiceEvent evt) {
        ServiceInfo info = evt.getInfo();
        if (info != null && info.getAddress() != null) {
            
        } else {
            info = evt.getDNS().getServiceInfo(evt.getType(), evt.getName(), 2000);
        }
        
        
        // Marks that mDNS discovery has reported at least one service.
        AirPlayController.discovering = true;
        AirPlayController.addDevice(new AirPlayDevice(evt.getName(), info.getAddress(), info.getPort()), true);
   
    }

    @Override
    public void serviceRemoved(ServiceEvent evt) {
        ServiceInfo info = evt.getInfo();

        if (info == null || info.getAddress() == null) {
        	info = evt.getDNS().getServiceInfo(evt.getType(), evt.getName(), 2000);
        }

        AirPlayController.removeDevice((new AirPlayDevice(evt.getName(), info.getAddress(), info.getPort())).getId());
    }

    @Override
    public void serviceResolved(ServiceEvent evt) {
    }
}
