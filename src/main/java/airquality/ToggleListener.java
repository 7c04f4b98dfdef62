/*
 * Callback for a switch changing state, which receives the new on or off value.
 */
package airquality;

interface ToggleListener {
    void onToggle(boolean enabled);
}
