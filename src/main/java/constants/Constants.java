package constants;

/**
 * App-wide settings. countryCode is replaced at start by the IP lookup (or the locale's country).
 */
public class Constants {
    public static String countryCode = "US";
    public static final int LOAD_MORE_LIMIT = 10;
    public static final String REGISTER_USER_SERVICE_BASE = "http://www.appmaker.example/tunecast/api/";
}
