/*
 * Robolectric tests of flows that must end without a crash when the city table is empty: the city
 * chooser behind the location button, the switch back to GPS, and the update service's manual and
 * location paths. Each test sets the system location mode first, then drives dialogs through their
 * buttons. It then reads the resulting dialogs, preferences, started activities and broadcasts.
 */
package airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.ralmetec.pro.qualisp.MainActivity;
import com.ralmetec.pro.qualisp.R;
import com.ralmetec.pro.qualisp.RunningApp;
import com.ralmetec.pro.qualisp.ar_quality_service.ArQualityUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HiddenDataTest extends RunningApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity start(int locationMode) {
        // The location mode is written to secure settings before start so the activity sees it on
        // launch.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, locationMode);
        return start();
    }

    private AlertDialog latestDialog() {
        // Idles first so a dialog posted by the last click has been shown before it is fetched.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cityChooserOpensFromTheLocationButtonAndCancelAsksForTheMethod() {
        MainActivity activity = start(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        activity.findViewById(R.id.fab).performClick();
        AlertDialog chooser = latestDialog();
        assertTrue(chooser.isShowing());
        assertEquals(0, CityList.loadLocationNames(app).size()); // the table is hidden

        // Location is turned off before cancel, so the follow-up prompt is the one that asks how
        // to locate and offers manual choice.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        chooser.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog prompt = latestDialog();
        assertTrue(prompt != chooser && prompt.isShowing());
        assertEquals("Escolher manualmente", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void backToGpsSavesTheModeAndAsksToTurnLocationOn() {
        Prefs.saveLocationMethod(app, "manual");
        // With manual saved and location off, the button must switch the method to gps and then
        // ask for location to be turned on.
        MainActivity activity = start(Settings.Secure.LOCATION_MODE_OFF);
        activity.findViewById(R.id.fab).performClick();
        assertEquals("gps", Prefs.getLocationMethod(app));

        AlertDialog prompt = latestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button must open the system location-source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Only the geocoder is shadowed here, not CityList, so the table lookups run against the real
     * empty table.
     */
    @Test
    @Config(instrumentedPackages = "airquality", shadows = TestCityTable.Locality.class)
    public void serviceMatchingAndManualFetchEndCleanlyOnTheEmptyTable() throws Exception {
        Prefs.saveLocationMethod(app, "manual");
        Prefs.saveLocationName(app, "Campinas");
        ArQualityUpdateService service = Robolectric.setupService(ArQualityUpdateService.class);
        // The service's first poll runs off the main thread; waitFor idles until some broadcast
        // appears.
        UpdateServiceTest.waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent error = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(app.getString(R.string.broadcast), error.getAction());
        // A missing indice extra marks the error broadcast sent when the saved city is not in the
        // table.
        assertNull(error.getStringExtra("indice"));

        shadowOf(app).clearBroadcastIntents();
        service.updateFromLocation(new Location("fused")); // the geocoder names a city the table lacks
        ShadowLooper.idleMainLooper();
        // Unlike the manual path, a geocoded city missing from the table sends no broadcast at
        // all.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
