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
        ServiceInfo dd = evt.getInfo();
        if (dd != null && dd.getAddress() != null) {
            
        } else {
            dd = evt.getDNS().getServiceInfo(evt.getType(), evt.getName(), 2000);
        }
        
        
        // discovering is set on every add event and is not cleared anywhere in these classes.
        AirPlayController.discovering = true;
        AirPlayController.addDevice(new AirPlayDevice(evt.getName(), dd.getAddress(), dd.getPort()), true);
   
    }

    @Override
    public void serviceRemoved(ServiceEvent evt) {
        ServiceInfo dd = evt.getInfo();

        if (dd == null || dd.getAddress() == null) {
        	dd = evt.getDNS().getServiceInfo(evt.getType(), evt.getName(), 2000);
        }

        // A throwaway device is built only for its id. Since the id ignores the name, this removes
        // whatever entry has the same address and port.
        AirPlayController.removeDevice((new AirPlayDevice(evt.getName(), dd.getAddress(), dd.getPort())).getId());
    }

    @Override
    public void serviceResolved(ServiceEvent evt) {
    }
}
