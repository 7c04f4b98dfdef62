/*
 * Robolectric tests of the main air-quality screen, started through RunningApp's start and
 * controller. They drive the screen with index broadcasts, saved results, direct band calls and
 * clicks, then read back texts, text colours, the status bar, saved files and notifications. The
 * After hook restores NavigationStyler's static status colour, so a band set in one test does not
 * leak into the next.
 */
package airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ralmetec.pro.qualisp.MainActivity;
import com.ralmetec.pro.qualisp.R;
import com.ralmetec.pro.qualisp.RunningApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AirQualityScreenTest extends RunningApp {
    private final Application app = RuntimeEnvironment.getApplication();
    @After
    public void resetStyler() {
        NavigationStyler.statusColorRes = R.color.colorPrimary;
    }

    private String text(int id) {
        // Reads a view's text from the activity the controller holds now; the cast fails if the id
        // is not a TextView.
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private ArQualityFragment fragment() {
        // The screen under test is whatever fragment sits in the main container; the cast fails if
        // another screen is showing.
        return (ArQualityFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void broadcastIndexIsShownAndTheScreenSaved() {
        MainActivity activity = start();
        IndexBroadcaster.broadcastIndex(app, "Campinas - Centro", "95", "O3", "12/12/2026 10:00", false);
        // Broadcast delivery is posted to the main looper, so the looper is idled before the
        // screen is read.
        ShadowLooper.idleMainLooper();

        // The test expects only the part before " - " as the city title: "Campinas - Centro" shows
        // as "Campinas".
        assertEquals("Campinas", text(R.id.cidade));
        assertEquals("95", text(R.id.indicetxt));
        // 95 falls in the 81 to 120 band, hence "Ruim" and the orange colours checked next.
        assertEquals("Qualidade do ar: Ruim", text(R.id.statusQualidade));
        assertEquals("Poluente: O3", text(R.id.poluente));
        assertEquals("Última atualização: 12/12/2026 10:00", text(R.id.data));
        int orange = ContextCompat.getColor(app, R.color.laranja);
        assertEquals(orange, ((TextView) activity.findViewById(R.id.indicetxt)).getCurrentTextColor());
        assertEquals(orange, activity.getWindow().getStatusBarColor());
        assertEquals(R.color.orange_center, NavigationStyler.statusColorRes);
        assertEquals(View.GONE, activity.findViewById(R.id.update_progressbar).getVisibility());
        // A non-empty image file must have been written under the app's files directory.
        assertTrue(new File(app.getFilesDir(), "images/qualisp.jpg").length() > 0);

        // The city was not matched exactly: the notice shows and explains itself.
        View notFound = activity.findViewById(R.id.city_not_found);
        // The notice is visible because the broadcast city is not an exact table entry, and
        // tapping it must open an explanatory AlertDialog.
        assertEquals(View.VISIBLE, notFound.getVisibility());
        notFound.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resumeShowsTheLastSavedResult() {
        // A result saved before start is shown at once, while the date line shows the
        // pending-update text instead of the saved date.
        Prefs.saveUpdateResult(app, "Santos", "30", "MP10", "11/12/2026 09:00");
        start();
        assertEquals("Santos", text(R.id.cidade));
        assertEquals("30", text(R.id.indicetxt));
        assertEquals("Qualidade do ar: Boa", text(R.id.statusQualidade));
        assertEquals("Atualizando…", text(R.id.data));
    }

    @Test
    public void bandsAndTheirEdgesOnScreenInTheHeaderAndInTheAlert() {
        start();
        // Registers a 500 ms alert sound so the shadow MediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alert),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row holds an index, the expected label, the text colour and the status-colour
        // resource. Rows pair both edges of each band, such as 80 and 81, so an off-by-one limit
        // fails.
        Object[][] bands = {
                {40, "Boa", R.color.verde, R.color.colorPrimary},
                {41, "Moderada", R.color.amarelo, R.color.yellow_end},
                {80, "Moderada", R.color.amarelo, R.color.yellow_end},
                {81, "Ruim", R.color.laranja, R.color.orange_center},
                {120, "Ruim", R.color.laranja, R.color.orange_center},
                {121, "Muito ruim", R.color.vermelho, R.color.red_center},
                {200, "Muito ruim", R.color.vermelho, R.color.red_center},
                {201, "Péssima", R.color.roxo, R.color.violet_center}};
        for (Object[] band : bands) {
            int aqi = (Integer) band[0];
            fragment().showQualityLevel(aqi);
            NavigationStyler.applyAqiGradient(controller.get(), aqi);
            assertEquals("Qualidade do ar: " + band[1], text(R.id.statusQualidade));
            assertEquals(ContextCompat.getColor(app, (Integer) band[2]),
                    ((TextView) controller.get().findViewById(R.id.statusQualidade)).getCurrentTextColor());
            assertEquals(band[3], NavigationStyler.statusColorRes);

            // Clearing the saved status, the notifications and the player makes each
            // checkAirQuality call act as a first alert, so get(0) is this band's notification.
            Prefs.saveStatus(app, "", "");
            manager.cancelAll();
            AirQualityNotifier.alertPlayer = null;
            AirQualityNotifier.checkAirQuality(app, "Campinas", aqi);
            Notification alert = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("Qualidade do ar: " + band[1], shadowOf(alert).getContentTitle());
            // Sound is expected only from 81 up; below that the player is null or not playing.
            assertEquals("sound at " + aqi, aqi >= 81, AirQualityNotifier.alertPlayer != null && AirQualityNotifier.alertPlayer.isPlaying());
        }
        // alertPlayer is static, so it is reset here or it would carry into later tests.
        AirQualityNotifier.alertPlayer = null;
    }

    @Test
    public void noIndexInTenSecondsShowsTheRetryAndRefreshesAgain() throws Exception {
        start();
        // Joining the running update thread waits, in real time, for its timeout to expire.
        Thread timeout = fragment().updateThread;
        timeout.join();
        ShadowLooper.idleMainLooper();

        assertEquals("Sem resposta, tentando novamente…", text(R.id.data));
        // After the timeout a new update thread has replaced the old one and is alive, which is
        // the retry.
        assertTrue(fragment().updateThread != timeout && fragment().updateThread.isAlive());
    }

    @Test
    public void tappingIndexStatusAndPollutantOpensTheInfoScreens() {
        MainActivity activity = start();
        // Each tapped view maps by position to the screen class at the same index.
        int[][] taps = {{R.id.indicetxt}, {R.id.statusQualidade}, {R.id.poluente}};
        Class<?>[] screens = {GeneralInfoFragment.class, HealthEffectsFragment.class, EnvironmentEffectsFragment.class};
        for (int i = 0; i < taps.length; i++) {
            activity.findViewById(taps[i][0]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
            // Back pops the info screen so the next tap starts from the main screen. The final
            // check confirms back never finished the activity.
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        assertFalse(activity.isFinishing());
    }
}
