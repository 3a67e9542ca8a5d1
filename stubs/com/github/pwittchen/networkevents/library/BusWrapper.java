/* Replacement for networkevents' BusWrapper (not served): the event bus the events go to. */
package com.github.pwittchen.networkevents.library;

public interface BusWrapper {
    void register(Object object);

    void unregister(Object object);

    void post(Object event);
}
