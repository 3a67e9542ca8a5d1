/*
 * Stand-in for the support library's MediaRouter (mediarouter-v7 is not served): routes that a
 * stand-in device publishes with addRoute/removeRoute reach each callback whose selector they
 * match, on the main thread.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {
    private static MediaRouter instance;
    private final List<RouteInfo> routes = new ArrayList<RouteInfo>();
    private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<Callback, MediaRouteSelector>();

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public synchronized void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        callbacks.put(callback, selector);
        for (RouteInfo route : new ArrayList<RouteInfo>(routes)) {
            if (route.matches(selector)) {
                callback.onRouteAdded(this, route);
            }
        }
    }

    public synchronized void addRoute(RouteInfo route) {
        routes.add(route);
        for (Map.Entry<Callback, MediaRouteSelector> entry : new ArrayList<Map.Entry<Callback, MediaRouteSelector>>(callbacks.entrySet())) {
            if (route.matches(entry.getValue())) {
                entry.getKey().onRouteAdded(this, route);
            }
        }
    }

    public synchronized void removeRoute(RouteInfo route) {
        if (routes.remove(route)) {
            for (Map.Entry<Callback, MediaRouteSelector> entry : new ArrayList<Map.Entry<Callback, MediaRouteSelector>>(callbacks.entrySet())) {
                if (route.matches(entry.getValue())) {
                    entry.getKey().onRouteRemoved(this, route);
                }
            }
        }
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static final class RouteInfo {
        private final String id;
        private final String name;
        private final String controlCategory;
        private final Bundle extras;

        public RouteInfo(String id, String name, String controlCategory, Bundle extras) {
            this.id = id;
            this.name = name;
            this.controlCategory = controlCategory;
            this.extras = extras;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        boolean matches(MediaRouteSelector selector) {
            return selector.getControlCategories().contains(controlCategory);
        }

        @Override
        public String toString() {
            return "RouteInfo{" + id + ", " + name + "}";
        }
    }
}
