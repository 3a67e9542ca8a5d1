/*
 * Stand-in for Google Play services' GoogleApiClient (not served): connecting succeeds when the
 * Cast options name a device whose receiver is on; callbacks arrive on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Cast.CastOptions options;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        options = builder.options;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    public Cast.CastOptions getCastOptions() {
        return options;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = options != null && options.getCastDevice() != null && options.getCastDevice().getReceiver().isOn();
                if (connected && callbacks != null) {
                    callbacks.onConnected(null);
                } else if (!connected && failedListener != null) {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private Cast.CastOptions options;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        /**
         * The context is ignored here, unlike the real builder, which uses it to reach Google Play
         * services.
         */
        public Builder(Context context) {
        }

        public Builder addApi(Api<Cast.CastOptions> api, Cast.CastOptions options) {
            this.options = options;
            return this;
        }

        /**
         * Only the last callbacks and failure listener passed in are kept, while the real builder
         * registers each one that is added.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
