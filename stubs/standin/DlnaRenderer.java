/*
 * Stand-in for a DLNA TV (a device, not rebuilt): a jUPnP MediaRenderer with AVTransport and
 * RenderingControl that keep the URI, the transport state, a position that advances while it
 * plays, and the volume. It cannot decode media, so every URI it is given lasts
 * mediaDurationSeconds; at the end it stops and goes back to the start.
 */
package standin;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;

public class DlnaRenderer {
    static long mediaDurationSeconds = 30;
    static String uri;
    static TransportState state = TransportState.NO_MEDIA_PRESENT;
    static long basePosition;
    static long startedAt;
    static int volume = 50;

    @SuppressWarnings("unchecked")
    public static LocalDevice create(String udn, String name, long mediaDurationSeconds) throws Exception {
        DlnaRenderer.mediaDurationSeconds = mediaDurationSeconds;
        AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
        LocalService<AVTransport> avTransport = binder.read(AVTransport.class);
        avTransport.setManager(new DefaultServiceManager<AVTransport>(avTransport, AVTransport.class));
        LocalService<RenderingControl> renderingControl = binder.read(RenderingControl.class);
        renderingControl.setManager(new DefaultServiceManager<RenderingControl>(renderingControl, RenderingControl.class));
        return new LocalDevice(new DeviceIdentity(UDN.valueOf(udn)), new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails(name, new ManufacturerDetails("Stand-in TVs"), new ModelDetails("StandInTV")),
                new LocalService[]{avTransport, renderingControl});
    }

    public static synchronized String currentUri() {
        return uri;
    }

    public static synchronized TransportState currentState() {
        position();
        return state;
    }

    public static synchronized int currentVolume() {
        return volume;
    }

    static synchronized long position() {
        if (state != TransportState.PLAYING) {
            return basePosition;
        }
        long position = basePosition + (System.currentTimeMillis() - startedAt) / 1000;
        if (position >= mediaDurationSeconds) {
            state = TransportState.STOPPED;
            basePosition = 0;
            return 0;
        }
        return position;
    }

    static synchronized void setState(TransportState newState) {
        basePosition = position();
        startedAt = System.currentTimeMillis();
        state = newState;
    }

    public static class AVTransport extends AbstractAVTransportService {
        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{new UnsignedIntegerFourBytes(0)};
        }

        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData) {
            synchronized (DlnaRenderer.class) {
                uri = currentURI;
                basePosition = 0;
                state = TransportState.STOPPED;
            }
        }

        /**
         * The next URI is dropped, so nothing is queued to follow the current media as
         * SetNextAVTransportURI asks.
         */
        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData) {
        }

        @Override
        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
            return new MediaInfo(currentUri(), "", new UnsignedIntegerFourBytes(1),
                    ModelUtil.toTimeString(mediaDurationSeconds), StorageMedium.NETWORK);
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) {
            return new TransportInfo(currentState());
        }

        @Override
        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
            synchronized (DlnaRenderer.class) {
                String time = ModelUtil.toTimeString(position());
                return new PositionInfo(1, uri == null ? "00:00:00" : ModelUtil.toTimeString(mediaDurationSeconds),
                        uri == null ? "" : uri, time, time);
            }
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
            return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
            return new TransportSettings();
        }

        @Override
        public void stop(UnsignedIntegerFourBytes instanceId) {
            synchronized (DlnaRenderer.class) {
                setState(uri == null ? TransportState.NO_MEDIA_PRESENT : TransportState.STOPPED);
                basePosition = 0;
            }
        }

        @Override
        public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
            if (currentUri() == null) {
                throw new AVTransportException(701, "No media to play");
            }
            setState(TransportState.PLAYING);
        }

        @Override
        public void pause(UnsignedIntegerFourBytes instanceId) {
            setState(TransportState.PAUSED_PLAYBACK);
        }

        /**
         * Like next, previous, setPlayMode and setRecordQualityMode below, this does nothing and
         * reports no error, where a renderer without the feature would refuse the action.
         */
        @Override
        public void record(UnsignedIntegerFourBytes instanceId) {
        }

        @Override
        public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) {
            synchronized (DlnaRenderer.class) {
                setState(state);
                basePosition = Math.min(ModelUtil.fromTimeString(target), mediaDurationSeconds);
            }
        }

        @Override
        public void next(UnsignedIntegerFourBytes instanceId) {
        }

        @Override
        public void previous(UnsignedIntegerFourBytes instanceId) {
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) {
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode) {
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
            switch (currentState()) {
                case PLAYING:
                    return new TransportAction[]{TransportAction.Stop, TransportAction.Pause, TransportAction.Seek};
                case NO_MEDIA_PRESENT:
                    return new TransportAction[0];
                default:
                    return new TransportAction[]{TransportAction.Play, TransportAction.Stop, TransportAction.Seek};
            }
        }
    }

    public static class RenderingControl extends AbstractAudioRenderingControl {
        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{new UnsignedIntegerFourBytes(0)};
        }

        @Override
        public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) {
            return false;
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) {
        }

        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) {
            return new UnsignedIntegerTwoBytes(currentVolume());
        }

        @Override
        public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume) {
            synchronized (DlnaRenderer.class) {
                volume = desiredVolume.getValue().intValue();
            }
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[]{Channel.Master};
        }
    }
}
