/* Replacement for youtubeExtractor's YtFile (not served): one stream of a video and its format. */
package at.huber.youtubeExtractor;

public class YtFile {
    private final Meta meta;
    private final String url;

    YtFile(Meta meta, String url) {
        this.meta = meta;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Meta getMeta() {
        return meta;
    }

    /** A stream format: its itag, container extension and picture height. */
    public static class Meta {
        private final int itag;
        private final String ext;
        private final int height;

        Meta(int itag, String ext, int height) {
            this.itag = itag;
            this.ext = ext;
            this.height = height;
        }

        public String getExt() {
            return ext;
        }

        public int getHeight() {
            return height;
        }
    }
}
