/*
 * Queries the device's external MediaStore files table for rows whose media type is video and
 * turns each row into a Video tagged with Source.LOCAL. Each Video gets its id, title, MIME type
 * and file path, and the file path is used as the playable URL. Every call to getLocalVideos
 * rebuilds the list from a fresh query, with the newest videos first.
 */
package helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;

import model.Source;
import model.Video;

public class LocalVideoHelper {

    private Context mContext;
    private ArrayList<Video> localVideos = new ArrayList<>();

    public LocalVideoHelper(Context ctx) {
        this.mContext = ctx;
    }

    public ArrayList<Video> getLocalVideos() {
        // A new list is assigned on every call, so a list returned by an earlier call keeps its
        // contents and is never cleared.
        localVideos = new ArrayList<>();
        Cursor c;
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE
        };
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        // Return only video metadata.
        Uri queryUri = MediaStore.Files.getContentUri("external");
        // Sorting by DATE_ADDED descending puts the most recently added videos first.
        CursorLoader cursorLoader = new CursorLoader(mContext,queryUri, projection,
                selection,
                null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        // loadInBackground runs the query synchronously on the calling thread and returns the
        // cursor directly.
        c = cursorLoader.loadInBackground();

        // A null cursor returns an empty list.
        if (c != null) {
            while (c.moveToNext()) {
                Video video = new Video();
                String id = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                String title = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                String mimeType = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                // DATA holds the file path on disk, which is passed unchanged to setPlayableUrl.
                String uri = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                video.setId(id);
                video.setTitle(title);
                video.setPlayableUrl(uri);
                video.setSource(Source.LOCAL);
                video.setMimeType(mimeType);
                localVideos.add(video);
            }
            // The cursor is closed only after all of its rows have been read.
            c.close();
        }
        return localVideos;
    }
}
