/*
 * Mutable holder pairing a display label and detail text with an Android Location; the constructor
 * stores all three as given.
 */
package airquality;

import android.location.Location;

public class LocationInfo {
    public LocationInfo(String label, String detail, Location location) {
        this.label = label;
        this.detail = detail;
        this.location = location;
    }
    
    public String label;
    public String detail;
    public Location location;
}
