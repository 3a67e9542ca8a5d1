/*
 * Checks the SDK's embedded HTTP server, which gives renderers access to files in the phone's
 * storage, content URIs and relayed remote streams. setUp waits until DLNAController.httpPort is
 * set and then builds base from the Wi-Fi address and that port. get and read are the small client
 * helpers that every test uses. Each test asserts status codes, byte ranges, DLNA headers and
 * bodies, with the 5000-byte SdkHost.CLIP as the payload throughout.
 */
package com.calbeza.dlnasdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.calbeza.dlnasdk.proxy.ProxyServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpServerTest {
    /**
     * Scheme, Wi-Fi address and the SDK's HTTP port, to which each request path is appended.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        SdkHost.start();
        // A port of 0 means the server has not bound yet.
        SdkHost.waitFor(10, () -> DLNAController.httpPort != 0);
        base = "http://" + SdkHost.WIFI_ADDRESS + ":" + DLNAController.httpPort;
    }

    /**
     * Only opens the connection. The request goes out on the first getResponseCode or
     * getInputStream, so callers can still change settings such as redirect following.
     */
    private HttpURLConnection get(String path, String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    private static byte[] read(HttpURLConnection connection, int length) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            // readNBytes stops at end of stream, so asking for more bytes than expected shows that
            // the body is not longer than it should be.
            return in.readNBytes(length);
        }
    }

    @Test
    public void servesLocalFileRangesWithDlnaHeaders() throws Exception {
        File file = new File(SdkHost.storage(), "my clip.mp4");
        Files.write(file.toPath(), SdkHost.CLIP);
        // URLEncoder turns the space in "my clip.mp4" into "+" and each slash into %2F. Putting
        // the slashes back leaves the absolute path, encoded, as the request path.
        String path = URLEncoder.encode(file.getAbsolutePath()).replaceAll("%2F", "/");

        HttpURLConnection whole = get(path, null);
        assertEquals(200, whole.getResponseCode());
        assertEquals("video/mp4", whole.getContentType());
        assertTrue(whole.getHeaderField("contentFeatures.dlna.org").startsWith("DLNA.ORG_PN=AVC_MP4"));
        // Reading CLIP.length + 1 bytes and still matching CLIP proves the body is exactly the
        // 5000 file bytes.
        assertArrayEquals(SdkHost.CLIP, read(whole, SdkHost.CLIP.length + 1));

        HttpURLConnection part = get(path, "bytes=100-199");
        assertEquals(206, part.getResponseCode());
        // Ranges are inclusive, so 100-199 is 100 bytes, and the total after the slash is the
        // file's 5000 bytes.
        assertEquals("bytes 100-199/5000", part.getHeaderField("Content-Range"));
        // Reading up to 200 bytes but getting exactly bytes 100 to 199 shows that only the
        // requested range was sent.
        assertArrayEquals(Arrays.copyOfRange(SdkHost.CLIP, 100, 200), read(part, 200));

        // A suffix range asks for the last 10 bytes, which is still answered as partial content.
        assertEquals(206, get(path, "bytes=-10").getResponseCode());
        // A start of 6000 lies past the end of a 5000-byte file, so the range cannot be satisfied.
        assertEquals(416, get(path, "bytes=6000-").getResponseCode());
        assertEquals(404, get(path + ".missing", null).getResponseCode());
        // only the phone's storage is served, not the app's own files
        File own = new File(DLNAController.getContext().getFilesDir(), "own.mp4");
        Files.write(own.toPath(), SdkHost.CLIP);
        // The file exists and is encoded the same way as above, yet it is refused because it lies
        // under the app's files directory.
        assertEquals(404, get(URLEncoder.encode(own.getAbsolutePath()).replaceAll("%2F", "/"), null).getResponseCode());

        // Redirects are turned off before the request is sent, so the 301 and its Location header
        // stay visible instead of being followed.
        HttpURLConnection routed = get("/short_test", null);
        routed.setInstanceFollowRedirects(false);
        assertEquals(301, routed.getResponseCode());
        // The Location header must equal whatever target the routes table holds for the path.
        assertEquals(com.calbeza.dlnasdk.http.WebServerThread.routes.get("/short_test"), routed.getHeaderField("Location"));
    }

    /** A provider that hands out the file descriptor of a clip, as a media store does. */
    public static class Clips extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps a URI to the file named by its last path segment in the app's files directory,
            // so ".../clips/7" opens the file "7" read-only.
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        /**
         * Reports video/mp4 for every URI, whatever it points to.
         */
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void servesContentUriThroughResolver() throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "7").toPath(), SdkHost.CLIP);
        // Registers Clips under the same authority that the content URI below uses.
        Robolectric.setupContentProvider(Clips.class, "com.peltemex.videocast.files");
        // The whole content URI becomes one encoded path after "/", with only its slashes
        // restored, so the server has to decode it back into a content URI.
        String path = "/" + URLEncoder.encode("content://com.peltemex.videocast.files/clips/7").replaceAll("%2F", "/");
        HttpURLConnection connection = get(path, null);
        assertEquals(200, connection.getResponseCode());
        assertArrayEquals(SdkHost.CLIP, read(connection, SdkHost.CLIP.length + 1));

        HttpURLConnection part = get(path, "bytes=100-199");
        assertEquals(206, part.getResponseCode());
        // Ranges on a content URI are served from the provider's file descriptor just as they are
        // for storage files.
        assertArrayEquals(Arrays.copyOfRange(SdkHost.CLIP, 100, 200), read(part, 200));
    }

    @Test
    public void relaysRemoteStreamWithDlnaHeaders() throws Exception {
        ProxyServer.ProxyItem item = new ProxyServer.ProxyItem();
        item.url = SdkHost.REMOTE + "/clip.mp4";
        item.title = item.url;
        item.mediaType = MediaItem.MediaType.VIDEO;
        // The returned key is the path under which the server relays the item's remote URL.
        String key = ProxyServer.registerProxyItem(item);

        // An open range from byte 0 is answered with 200 rather than 206, as the assertion below
        // requires.
        HttpURLConnection connection = get("/" + key, "bytes=0-");
        assertEquals(200, connection.getResponseCode());
        assertEquals("Streaming", connection.getHeaderField("TransferMode.DLNA.ORG"));
        // DLNA.ORG_OP=01 advertises byte-range seeking on the relayed stream.
        assertTrue(connection.getHeaderField("ContentFeatures.DLNA.ORG").contains("DLNA.ORG_OP=01"));
        assertArrayEquals(SdkHost.CLIP, read(connection, SdkHost.CLIP.length));
    }
}
