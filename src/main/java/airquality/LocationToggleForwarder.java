/*
 * Passes each toggle state, unchanged, to the static LocationToggleHandler.handleToggle.
 */
package airquality;

final class LocationToggleForwarder implements ToggleListener {

    @Override
    public final void onToggle(boolean enabled) {
        LocationToggleHandler.handleToggle(enabled);
    }
}
