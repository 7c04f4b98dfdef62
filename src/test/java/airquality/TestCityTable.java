package airquality;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The tests' own one-city table in place of the hidden one (CityList's lookups), and a geocoder
 * that names that city for any fix; Robolectric puts them in as shadows.
 */
public class TestCityTable {
    public static String city = "Cidade Teste";
    /**
     * UpdateServiceTest sets this to its local server before each test.
     */
    public static String url = "";
    /** The thread of the latest address lookup. */
    public static Thread lookupThread;

    @Implements(CityList.class)
    public static class Cities {
        @Implementation
        public static String findAddressByName(String name, Context context) {
            // The lookup thread is recorded so a test can check that it did not run on the main
            // thread.
            lookupThread = Thread.currentThread();
            // Only the exact name matches; any other name yields an empty address.
            return name.equals(city) ? url : "";
        }

        @Implementation
        public static List<LocationInfo> findLocationsContaining(String id, Context context) {
            // This is a substring match, and since contains("") is true, an empty id also returns
            // the city.
            if (!city.contains(id))
                return new ArrayList<>();
            return Collections.singletonList(new LocationInfo(url, city, new Location(url)));
        }
    }

    @Implements(Geocoder.class)
    public static class Locality {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Every coordinate geocodes to the test city, whatever fix is given.
            Address address = new Address(Locale.getDefault());
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }
}
