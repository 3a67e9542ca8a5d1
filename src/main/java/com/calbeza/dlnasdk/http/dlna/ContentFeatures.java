/*
 * A single instance holds the extension-to-mime map, filled once in the private constructor from a
 * flat table of pairs. A static map holds the profile names. getMimeType strips the query and
 * fragment, then maps the path's extension. getFeaturesForMimeType picks the image or streaming
 * flag set and puts the profile in front when the type has one. fromContentType strips header
 * parameters and then defers to it.
 */
package com.calbeza.dlnasdk.http.dlna;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Mime types by file extension, and the DLNA contentFeatures string (DLNA.ORG_PN profile,
 * DLNA.ORG_OP seek operations, DLNA.ORG_FLAGS) that goes with a mime type.
 */
public class ContentFeatures {
    private static final String STREAMING_FLAGS = "DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000";
    private static final String IMAGE_FLAGS = "DLNA.ORG_OP=00;DLNA.ORG_FLAGS=00D00000000000000000000000000000";
    /**
     * Created when the class loads; with the constructor private, getInstance is the only way to
     * reach the map.
     */
    private static final ContentFeatures instance = new ContentFeatures();

    private final Map<String, String> mimeTypes = new HashMap<String, String>();
    private static final Map<String, String> profiles = new HashMap<String, String>();

    static {
        profiles.put("video/mp4", "AVC_MP4_MP_SD_AAC_MULT5");
        profiles.put("video/mpeg", "MPEG_PS_PAL");
        profiles.put("audio/mpeg", "MP3");
        profiles.put("audio/mp4", "AAC_ISO_320");
        profiles.put("image/jpeg", "JPEG_LRG");
        profiles.put("image/png", "PNG_LRG");
        profiles.put("image/gif", "GIF_LRG");
    }

    private ContentFeatures() {
        // Even entries are extensions and odd entries are their mime types; extensions are lower
        // case because lookups are lowered first.
        String[] table = {"mp4", "video/mp4", "m4v", "video/mp4", "mkv", "video/x-matroska", "avi", "video/x-msvideo",
                "mov", "video/quicktime", "3gp", "video/3gpp", "webm", "video/webm", "mpg", "video/mpeg", "mpeg", "video/mpeg",
                "ts", "video/mp2t", "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "flac", "audio/flac", "ogg", "audio/ogg", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
                "gif", "image/gif", "bmp", "image/bmp"};
        for (int i = 0; i < table.length; i += 2) {
            mimeTypes.put(table[i], table[i + 1]);
        }
    }

    public static ContentFeatures getInstance() {
        return instance;
    }

    /**
     * The mime type for the extension of url's path, or application/octet-stream when the
     * extension is unknown; null for a null url.
     */
    public String getMimeType(String url) {
        if (url == null) {
            return null;
        }
        String path = url.replaceFirst("[?#].*$", "");
        int dot = path.lastIndexOf('.');
        String mimeType = dot < path.lastIndexOf('/') || dot < 0 ? null : mimeTypes.get(path.substring(dot + 1).toLowerCase(Locale.US));
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    public static String getFeaturesForMimeType(String mimeType) {
        if (mimeType == null) {
            return "*";
        }
        String type = mimeType.toLowerCase(Locale.US);
        // Only image/ types get the image flags; audio, video and unknown types all get the
        // streaming flags.
        String flags = type.startsWith("image/") ? IMAGE_FLAGS : STREAMING_FLAGS;
        String profile = profiles.get(type);
        // video/mp4 gives "DLNA.ORG_PN=AVC_MP4_MP_SD_AAC_MULT5;" followed by the streaming flags;
        // video/webm has no profile and gets the flags alone.
        return profile == null ? flags : "DLNA.ORG_PN=" + profile + ";" + flags;
    }

    /**
     * The features for a Content-Type header value, whose parameters (such as charset) are
     * ignored.
     */
    public static String fromContentType(String contentType) {
        // "video/mp4; charset=utf-8" is reduced to "video/mp4" before lookup.
        return getFeaturesForMimeType(contentType == null ? null : contentType.split(";")[0].trim());
    }
}
