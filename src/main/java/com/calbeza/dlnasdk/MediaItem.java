package com.calbeza.dlnasdk;

import java.net.URLEncoder;

public class MediaItem {
    private String uri = null;
    private String title = null;
    private String mediaArtworkUri = null;
    private String albumName = null;
    private String artistName = null;
    private String mimeType = null;
    private String genre = null;
    private MediaType mediaType = null;

    /**
     * Copies every field, and all of them are strings or an enum, so the copy shares nothing
     * mutable with the source.
     */
    public MediaItem(MediaItem item) {
        this.uri = item.getUri();
        this.title = item.getTitle();
        this.mediaArtworkUri = item.getMediaArtworkUri();
        this.albumName = item.getAlbumName();
        this.artistName = item.getArtistName();
        this.mimeType = item.getMimeType();
        this.genre = item.getGenre();
        this.mediaType = item.getMediaType();
    }

    public MediaItem(String uri) {
        this.uri = uri;
    }

    public MediaItem(String uri, MediaType type) {
        this.uri = uri;
        this.mediaType = type;
    }

    public MediaItem(String uri, String title, MediaType type) {
        this.uri = uri;
        this.title = title;
        this.mediaType = type;
    }

    public void setMediaType(MediaType type) {
        this.mediaType = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setMediaArtworkUri(String mediaArtworkUri) {
        this.mediaArtworkUri = mediaArtworkUri;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getUri() {
        return this.uri;
    }

    public String getAlbumName() {
        return this.albumName;
    }

    public String getArtistName() {
        return this.artistName;
    }

    public String getMediaArtworkUri() {
        return this.mediaArtworkUri;
    }

    public MediaType getMediaType() {
        return this.mediaType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return this.genre;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * name is the display form returned by toString. getMetadata lowercases it to build the
     * upnp:class value.
     */
    public enum MediaType {
        VIDEO("Video"),
        AUDIO("Audio"),
        IMAGE("Image");

        public final String name;

        private MediaType(String s) {
            name = s;
        }

        public String toString() {
            return this.name;
        }
    }

    public String getMetadata() {
        String thumbnail = "";
        String path;
        // Local paths and content URIs become URLs on this device's server, and if building that
        // URL throws, the original string is kept. Any other value is used unchanged as the
        // thumbnail.
        if ((this.mediaArtworkUri != null)) {
            path = this.mediaArtworkUri;
            if (path  != null) {
                if (path.startsWith("/")) {
                    try {
                        path = String.format("http://%1$s:" + DLNAController.httpPort  + "%2$s", NetworkHelper.getLocalIpAddress(), URLEncoder.encode(path).replaceAll("%2F", "/"));
                    } catch (Exception ex) {
                    }
                } else if (path.startsWith("content://")) {
                    try {
                        path = String.format("http://%1$s:" + DLNAController.httpPort + "/%2$s", NetworkHelper.getLocalIpAddress(), URLEncoder.encode(path).replaceAll("%2F", "/"));
                    } catch (Exception ex) {
                    }
                }
                thumbnail = path;
            }
        }

        String escapedUri = this.uri;
        if (this.uri != null) {
            // Example: "/sdcard/My Song.mp3" encodes to "%2Fsdcard%2FMy+Song.mp3", and restoring
            // the slashes gives the URL path "/sdcard/My+Song.mp3" on the local IP and httpPort.
            // Unlike the artwork rewrite, this one is not inside a try, so an exception here
            // reaches the caller.
            if (this.uri.startsWith("/")) {
                escapedUri = String.format("http://%1$s:" + DLNAController.httpPort + "%2$s", NetworkHelper.getLocalIpAddress(), URLEncoder.encode(this.uri).replaceAll("%2F", "/"));
            } else if (this.uri.startsWith("content://")) {
                escapedUri = String.format("http://%1$s:" + DLNAController.httpPort + "%2$s", NetworkHelper.getLocalIpAddress(), "/" + URLEncoder.encode(this.uri).replaceAll("%2F", "/"));
            }
        }

            MediaType type = this.mediaType;
            String mimeType = getMimeTypeForFileUrl(this.uri);

            // A URL-derived type that is null or application/octet-stream counts as unknown, and
            // the stored mimeType is used instead, lowercased.
            if (mimeType == null || mimeType.toLowerCase().equals("application/octet-stream")) {
                if(this.mimeType != null) {

                    mimeType = this.mimeType.toLowerCase();
                } else {
                    mimeType = this.mimeType;
                }
            }

            // Falls back on the media type only when neither source gave a type. With no media
            // type set, the value stays null or empty.
            if (mimeType == null || mimeType.isEmpty()) {
                if (type == MediaType.IMAGE) {
                    mimeType = "image/jpeg";
                } else if (type == MediaType.VIDEO) {
                    mimeType = "video/mp4";
                }
                if (type == MediaType.AUDIO) {
                    mimeType = "audio/mpeg";
                }
            }
            
            // Every text value passes through escapeXml, so null fields become empty elements. For
            // VIDEO the class becomes "object.item.videoItem", and a null type leaves plain
            // "object.item".
            return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" " +
                    "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" " +
                    "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" " +
                    "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">" +
                    "<item id=\".mediatype.\" parentID=\"examplecast\" restricted=\"0\">" +
                    "<dc:title>" + escapeXml(this.title) + "</dc:title>" +
                    "<dc:creator>Unknown</dc:creator>" +
                    "<upnp:artist>" + escapeXml(this.artistName) + "</upnp:artist>" +
                    "<upnp:album>" + escapeXml(this.albumName) + "</upnp:album>" +
                    "<upnp:genre>" + escapeXml(this.genre) + "</upnp:genre>" +
                    "<upnp:albumArtURI dlna:profileID=\"JPEG_TN\">" + escapeXml(thumbnail) + "</upnp:albumArtURI>" +
                    "<res protocolInfo=\"http-get:*:" + mimeType + ":" + com.calbeza.dlnasdk.http.dlna.ContentFeatures.getFeaturesForMimeType(mimeType) + "\">" + escapeXml(escapedUri) + "</res>" +
                    "<upnp:class>object.item" + (type == null ? "" : "." + type.name.toLowerCase() + "Item") + "</upnp:class></item></DIDL-Lite>";
    }

    /**
     * Uses the same rewrite as the artwork in getMetadata, without XML escaping. Returns an empty
     * string rather than null when no artwork is set.
     */
    public String getAlbumArtUrlForTV() {

        String albumArtUri = "";
        if (this.mediaArtworkUri != null) {

            String path = this.mediaArtworkUri;
            albumArtUri = path;

            if (path.startsWith("/")) {
                try {

                    albumArtUri = String.format("http://%1$s:" + DLNAController.httpPort + "%2$s", NetworkHelper.getLocalIpAddress(), URLEncoder.encode(path).replaceAll("%2F", "/"));
                } catch (Exception ex) {
                }
            } else if (path.startsWith("content://")) {
                try {

                    albumArtUri = String.format("http://%1$s:" + DLNAController.httpPort + "/%2$s", NetworkHelper.getLocalIpAddress(), URLEncoder.encode(path).replaceAll("%2F", "/"));
                } catch (Exception ex) {
                }
            }

        }




        return albumArtUri;
    } 

    private static String escapeXml(String input) {
        String output = "";

        if (input != null) {
            // Ampersands are replaced first so the ones inside the entities added later are not
            // escaped again. Example: "Tom & Jerry <1>" becomes "Tom &amp; Jerry &lt;1&gt;".
            output = input.replaceAll("&", "&amp;");
            output = output.replaceAll("<", "&lt;");
            output = output.replaceAll(">", "&gt;");
            output = output.replaceAll("\"", "&quot;");
            output = output.replaceAll("'", "&apos;");
        }
        return output;
    }

    /**
     * getMetadata treats a null or application/octet-stream result from this lookup as unknown.
     */
    public static String getMimeTypeForFileUrl(String url) {
        return com.calbeza.dlnasdk.http.dlna.ContentFeatures.getInstance().getMimeType(url);
    }

}
