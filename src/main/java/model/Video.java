/*
 * Carries one video's metadata and, once resolved, its playable URL and mime type, and passes
 * between components as a Parcelable. Every field is written as a string in one fixed order that
 * the Parcel constructor reads back in the same order. The source enum travels as its constant
 * name, with null kept as null. A new field has to be added at the same position in both methods.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video from one source. The playable URL and mime type are filled once the video is resolved;
 * duration is in whole seconds, as a string.
 */
public class Video implements Parcelable {
    private String id;
    private String title;
    private String thumbnail;
    private String duration;
    private String playableUrl;
    private String mimeType;
    private String embeddedUrl;
    private String nextPageToken;
    private String categoryID;
    private Source source;

    /**
     * Fields start null; callers fill them through the setters.
     */
    public Video() {
    }

    protected Video(Parcel in) {
        id = in.readString();
        title = in.readString();
        thumbnail = in.readString();
        duration = in.readString();
        playableUrl = in.readString();
        mimeType = in.readString();
        embeddedUrl = in.readString();
        nextPageToken = in.readString();
        categoryID = in.readString();
        String sourceName = in.readString();
        // A null name means no source was set; a non-null name must match a Source constant or
        // valueOf throws.
        source = sourceName == null ? null : Source.valueOf(sourceName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(duration);
        dest.writeString(playableUrl);
        dest.writeString(mimeType);
        dest.writeString(embeddedUrl);
        dest.writeString(nextPageToken);
        dest.writeString(categoryID);
        // Writes null for a missing source so the reader's null check restores it as null.
        dest.writeString(source == null ? null : source.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild instances, including Category's readTypedList of videos.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            // Only allocates the array; its slots stay null.
            return new Video[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPlayableUrl() {
        return playableUrl;
    }

    public void setPlayableUrl(String playableUrl) {
        this.playableUrl = playableUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getEmbeddedUrl() {
        return embeddedUrl;
    }

    public void setEmbeddedUrl(String embeddedUrl) {
        this.embeddedUrl = embeddedUrl;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }
}
