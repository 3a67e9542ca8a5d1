package com.calbeza.airplay;

import a.a.c;
import a.a.d;
import a.a.e;

import com.calbeza.log.LoggerWrapper;

public class AirPlayListener implements e {

	private static final Class<?> logClass = AirPlayListener.class;
	
    public AirPlayListener()
    {
        LoggerWrapper.getLogger(logClass).info("AirPlay listener started.");
    }

    @Override
    public void a(c evt) {
        d dd = evt.d();
        if (dd != null && dd.f() != null) {
            
        } else {
            dd = evt.a().a(evt.b(), evt.c(), 2000);
        }
        
        
        // discovering is set on every add event and is not cleared anywhere in these classes.
        AirPlayController.discovering = true;
        AirPlayController.addDevice(new AirPlayDevice(evt.c(), dd.f(), dd.i()), true);
   
    }

    @Override
    public void b(c evt) {
        d dd = evt.d();

        if (dd == null || dd.f() == null) {
        	dd = evt.a().a(evt.b(), evt.c(), 2000);
        }

        // A throwaway device is built only for its id. Since the id ignores the name, this removes
        // whatever entry has the same address and port.
        AirPlayController.removeDevice((new AirPlayDevice(evt.c(), dd.f(), dd.i())).getId());
    }

    @Override
    public void c(c evt) {
    }
}
