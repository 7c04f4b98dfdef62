package airquality;

// Keeps the last location toggle state it was handed.
final class LocationToggleHandler {
    /**
     * Static, so one value is shared process-wide and the last call wins.
     */
    static boolean enabled;

    static void handleToggle(boolean enabled) {
        LocationToggleHandler.enabled = enabled;
    }
}
