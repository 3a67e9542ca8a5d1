/*
 * Stand-in for Google Play services' Cast API (not served): launching the receiver app and its
 * volume go to the stand-in receiver of the client's device.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

import standin.CastReceiver;

public final class Cast {
    public static final Api<CastOptions> API = new Api<CastOptions>();
    public static final CastApi CastApi = new CastApi();

    private static CastReceiver receiver(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client.getCastOptions().getCastDevice().getReceiver();
    }

    public static class CastApi {
        /**
         * The relaunch flag is ignored here, and the outcome is settled before this returns; in
         * Google Play services the launch runs on the receiver and the result arrives later.
         */
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunch) {
            final CastReceiver receiver = receiver(client);
            final Status status = receiver.launch(applicationId) ? Status.SUCCESS : new Status(2004);
            return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
                public Status getStatus() {
                    return status;
                }

                public String getApplicationStatus() {
                    return receiver.getApplicationStatus();
                }
            });
        }

        public void setVolume(GoogleApiClient client, double volume) throws IOException {
            receiver(client).setVolume(volume);
        }

        public double getVolume(GoogleApiClient client) {
            return receiver(client).getVolume();
        }

        public String getApplicationStatus(GoogleApiClient client) {
            return receiver(client).getApplicationStatus();
        }

        /**
         * The callbacks are dropped after the connection check, so no message ever reaches them;
         * Google Play services delivers each message on the namespace to them.
         */
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
            receiver(client);
        }
    }

    public interface ApplicationConnectionResult extends Result {
        String getApplicationStatus();
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public static class Listener {
        public void onApplicationStatusChanged() {
        }

        public void onVolumeChanged() {
        }

        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public static final class CastOptions {
        private final CastDevice castDevice;

        private CastOptions(CastDevice castDevice) {
            this.castDevice = castDevice;
        }

        public CastDevice getCastDevice() {
            return castDevice;
        }

        /**
         * The listener is ignored, so none of its methods are ever called here; Google Play
         * services calls it on status, volume and disconnect events.
         */
        public static Builder builder(CastDevice castDevice, Listener listener) {
            return new Builder(castDevice);
        }

        public static final class Builder {
            private final CastDevice castDevice;

            private Builder(CastDevice castDevice) {
                this.castDevice = castDevice;
            }

            public CastOptions build() {
                return new CastOptions(castDevice);
            }
        }
    }
}
