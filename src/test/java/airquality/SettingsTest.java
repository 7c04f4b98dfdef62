/*
 * Robolectric tests of the settings screen and of the two menu dialogs that set the update
 * interval in minutes and the alert interval in hours. openSettings reaches SettingsFragment
 * through the navigation drawer. The tests click switches, open the edit-text dialog, call the
 * preferences' change listeners directly and answer the menu dialogs. They then read back Prefs,
 * summaries, toasts and started or stopped services. The asserted ranges are 30 to 9999 minutes
 * and 24 to 9999 hours, and any rejected input keeps the old value.
 */
package airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.EditText;

import com.ralmetec.pro.qualisp.MainActivity;
import com.ralmetec.pro.qualisp.R;
import com.ralmetec.pro.qualisp.RunningApp;
import com.ralmetec.pro.qualisp.StartAppTest;
import com.ralmetec.pro.qualisp.ar_quality_service.ArQualityUpdateService;
import com.takisoft.fix.support.v7.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends RunningApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsFragment openSettings() {
        MainActivity activity = start();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_configurations, 0);
        // The drawer item fires as if tapped, and the fragment swap is posted, so the looper is
        // idled before the container is read.
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void settingsSaveTheSwitchesAndTheTimesThroughTheirDialog() {
        SettingsFragment settings = openSettings();
        assertEquals("Configurações", controller.get().getSupportActionBar().getTitle());
        // The initial summaries show 30 minutes and 24 hours, the lower limits of the two ranges.
        assertEquals("Atualizar a cada 30 minutos", settings.findPreference("updates_time").getSummary().toString());
        assertEquals("Alertar no máximo a cada 24 horas", settings.findPreference("notification_time").getSummary().toString());

        SwitchPreferenceCompat background = (SwitchPreferenceCompat) settings.findPreference("backgroundServiceOption");
        // The first click turns the background option off, which must save false and stop the
        // update service; the second click turns it back on.
        background.performClick();
        assertEquals(false, Prefs.isBackgroundServiceEnabled(app));
        assertEquals(ArQualityUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        background.performClick();
        assertEquals(true, Prefs.isBackgroundServiceEnabled(app));
        // Clears the services recorded while re-enabling so they don't linger into later checks.
        shadowOf(app).clearStartedServices();
        settings.findPreference("notification").performClick();
        assertEquals(false, Prefs.isNotificationEnabled(app));

        EditTextPreference time = (EditTextPreference) settings.findPreference("updates_time");
        time.performClick();
        ShadowLooper.idleMainLooper();
        // The tag is the one the support PreferenceFragment gives its preference dialogs, so this
        // finds the dialog just opened.
        DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        assertTrue(dialog instanceof EditTextPreferenceDialog);
        assertTrue(time.getEditText().isShown()); // the preference's own EditText is in the dialog
        time.getEditText().setText("45");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK commits the typed text: Prefs, the preference's own text and its summary all
        // move to 45.
        ShadowLooper.idleMainLooper();
        assertEquals(45, Prefs.getUpdatesTime(app));
        assertEquals("45", time.getText());
        assertEquals("Atualizar a cada 45 minutos", time.getSummary().toString());
    }

    @Test
    public void settingsTimesKeepTheirRangesAndTheOldValue() {
        SettingsFragment settings = openSettings();
        EditTextPreference updates = (EditTextPreference) settings.findPreference("updates_time");
        // Each case holds the input, whether the listener accepts it, and the stored value
        // afterwards. 29 and 10000 sit just outside 30 to 9999, and "x" is not a number, so all
        // three are rejected and the value stays unchanged.
        Object[][] updateCases = {{"29", false, 30}, {"30", true, 30}, {"9999", true, 9999}, {"10000", false, 9999}, {"x", false, 9999}};
        for (Object[] c : updateCases) {
            // callChangeListener only asks the listener for its verdict and does not persist
            // anything, so the listener itself must save accepted values for Prefs to change.
            assertEquals((String) c[0], c[1], updates.callChangeListener(c[0]));
            assertEquals((String) c[0], c[2], Prefs.getUpdatesTime(app));
        }
        // The latest toast comes from the last rejection, the non-numeric "x", and it still states
        // the minimum.
        assertEquals("O tempo mínimo é de 30 minutos.", ShadowToast.getTextOfLatestToast());

        EditTextPreference notification = (EditTextPreference) settings.findPreference("notification_time");
        // Same pattern in hours, with the empty string as the non-numeric case.
        Object[][] notificationCases = {{"23", false, 24}, {"24", true, 24}, {"9999", true, 9999}, {"10000", false, 9999}, {"", false, 9999}};
        for (Object[] c : notificationCases) {
            assertEquals((String) c[0], c[1], notification.callChangeListener(c[0]));
            assertEquals((String) c[0], c[2], Prefs.getNotificationTime(app));
        }
        assertEquals("O tempo mínimo é de 24 horas.", ShadowToast.getTextOfLatestToast());
    }

    /** Opens a menu dialog, types the value and presses OK; answers the toast. */
    private String answerMenuDialog(int item, String value) {
        // Triggers the options-menu item as the activity would handle it.
        shadowOf(controller.get()).clickMenuItem(item);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) StartAppTest.findView(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(value);
        // The value goes into an EditText found in the dialog's view tree, and OK is then pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The toast is the dialog's only feedback, so it is returned for the caller to check.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void menuDialogsSaveTheUpdateAndNotificationTimes() {
        start();
        assertEquals("Tempo de atualização definido para 60 minutos.", answerMenuDialog(R.id.action_tempoAtualizacao, "60"));
        assertEquals(60, Prefs.getUpdatesTime(app));
        assertEquals("Tempo de notificação definido para 48 horas.", answerMenuDialog(R.id.action_tempoDeNotificacao, "48"));
        assertEquals(48, Prefs.getNotificationTime(app));
    }

    @Test
    public void menuDialogsKeepTheirRanges() {
        start();
        String invalid = "Valor inválido.";
        // 29, 10000 and non-numeric input all give the same generic message for the update time.
        assertEquals(invalid, answerMenuDialog(R.id.action_tempoAtualizacao, "29"));
        assertEquals(invalid, answerMenuDialog(R.id.action_tempoAtualizacao, "10000"));
        assertEquals(invalid, answerMenuDialog(R.id.action_tempoAtualizacao, "abc"));
        // The three rejections left the stored value at 30.
        assertEquals(30, Prefs.getUpdatesTime(app));
        assertEquals("Tempo de atualização definido para 30 minutos.", answerMenuDialog(R.id.action_tempoAtualizacao, "30"));
        assertEquals("Tempo de atualização definido para 9999 minutos.", answerMenuDialog(R.id.action_tempoAtualizacao, "9999"));

        // Unlike the update time, out-of-range notification times get their own message; only the
        // empty input falls back to the generic one.
        String outOfRange = "O tempo de notificação deve ficar entre 24 e 9999 horas.";
        assertEquals(outOfRange, answerMenuDialog(R.id.action_tempoDeNotificacao, "23"));
        assertEquals(outOfRange, answerMenuDialog(R.id.action_tempoDeNotificacao, "10000"));
        assertEquals(invalid, answerMenuDialog(R.id.action_tempoDeNotificacao, ""));
        assertEquals(24, Prefs.getNotificationTime(app));
        assertEquals("Tempo de notificação definido para 24 horas.", answerMenuDialog(R.id.action_tempoDeNotificacao, "24"));
        assertEquals("Tempo de notificação definido para 9999 horas.", answerMenuDialog(R.id.action_tempoDeNotificacao, "9999"));
    }
}
