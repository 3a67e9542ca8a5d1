/* Stand-in for Google Play services' MediaInfo (not served): what a Cast receiver is asked to play. */
package com.google.android.gms.cast;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    private String contentId;
    private String contentType;
    private int streamType;
    private MediaMetadata metadata;
    private long streamDuration = -1;

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public static class Builder {
        private final MediaInfo info = new MediaInfo();

        public Builder(String contentId) {
            info.contentId = contentId;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            info.streamDuration = duration;
            return this;
        }

        /**
         * Unlike Google Play services, whose build() throws IllegalArgumentException for a missing
         * content type or an invalid stream type, this stub checks nothing and returns what was
         * set.
         */
        public MediaInfo build() {
            return info;
        }
    }
}
