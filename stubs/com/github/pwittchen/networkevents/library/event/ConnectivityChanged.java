/* Replacement for networkevents' ConnectivityChanged event (not served). */
package com.github.pwittchen.networkevents.library.event;

import com.github.pwittchen.networkevents.library.ConnectivityStatus;

public final class ConnectivityChanged {
    private final ConnectivityStatus status;

    public ConnectivityChanged(ConnectivityStatus status) {
        this.status = status;
    }

    public ConnectivityStatus getConnectivityStatus() {
        return status;
    }
}
