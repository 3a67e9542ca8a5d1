/*
 * Fixed set of video categories, each of which carries a human-readable label that getValue
 * returns.
 */
package model;

public enum Categories {
    ANIMATION("Animation"),
    AUTOS_VEHICLES("Autos & Vehicles"),
    MUSIC("Music"),
    PETS_ANIMALS("Pets & Animals"),
    SPORTS("Sports"),
    GAMING("Gaming"),
    COMEDY("Comedy"),
    MOVIES("Movies"),
    EDUCATION("Education"),
    TRAILERS("Trailers"),
    MY_VIDEOS("My Videos")
    ;

    /**
     * Display label, which can differ from name(): for example, AUTOS_VEHICLES has the label
     * "Autos & Vehicles".
     */
    String value;

    Categories(String val) {
        this.value = val;
    }

    public String getValue() {
        return value;
    }
}
