package model;

/**
 * App-wide settings.
 */
public class AppConfig {
    /**
     * Static, so one value holds for the whole process. It starts at 0 and goes back to 0 when the
     * process restarts.
     */
    public static int mode;
}
