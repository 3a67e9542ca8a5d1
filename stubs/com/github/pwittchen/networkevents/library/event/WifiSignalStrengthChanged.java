/* Replacement for networkevents' WifiSignalStrengthChanged event (not served); never posted here. */
package com.github.pwittchen.networkevents.library.event;

public final class WifiSignalStrengthChanged {
}
