/*
 * Places a Video can come from. Each constant's label is the same as its name.
 */
package model;

public enum Source {
    YOUTUBE("YOUTUBE"),
    DAILYMOTION("DAILYMOTION"),
    VIMEO("VIMEO"),
    LOCAL("LOCAL");

    String value;

    Source(String val) {
        this.value = val;
    }

    public String getValue() {
        return value;
    }
}
