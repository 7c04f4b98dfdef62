/*
 * Drives the app's main screen through Robolectric after the first-run tutorial and checks what
 * each navigation path shows. Most tests call start() from RunningApp, which grants location,
 * binds the update service and taps away the tutorial prompts. They then pick drawer items through
 * select(), read the fragment in fragment_container through shown(), and let the drawer's close
 * animation run through settle(). Analytics checks read the last log line under the
 * FirebaseAnalytics tag, where each logged event is written as its name followed by its params
 * bundle.
 */
package com.ralmetec.pro.qualisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralmetec.pro.qualisp.ar_quality_service.ArQualityUpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import airquality.AboutFragment;
import airquality.ArQualityFragment;
import airquality.EnvironmentEffectsFragment;
import airquality.GeneralInfoFragment;
import airquality.HealthEffectsFragment;
import airquality.IndexBroadcaster;
import airquality.MapFragment;
import airquality.Prefs;
import airquality.ShareHelper;
import airquality.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends RunningApp {
    /**
     * The application object serves as the context for broadcasts, colours and preferences, and as
     * the target of shadow calls that grant permissions and register the service binder.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test assigns this field, either through start() or by building its own controller,
     * before any helper that reads it runs.
     */
    private MainActivity activity;

    @After
    public void resetShare() {
        // ShareHelper keeps the saved image in a static field, which outlives the activity.
        // Clearing it after each test keeps the share test's first "nothing shown yet" check from
        // seeing a file saved by an earlier test.
        ReflectionHelpers.setStaticField(ShareHelper.class, "imageFile", null);
    }

    private Fragment shown() {
        // Returns null when no fragment has been committed yet, as in the permission tests before
        // the grant.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void select(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Selecting an item only posts its work. Idling the main looper for a second lets the
        // fragment transaction and the drawer's close request run before the caller asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Runs the drawer's slide frame by frame, as the screen's redraws do on a device. */
    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms each cover about 960 ms. Each computeScroll call advances the
        // drawer's slide by the time that has passed, so the drawer ends up fully closed rather
        // than partly open.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerItemsOpenTheirScreensLogTheEventAndCloseTheDrawer() {
        activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        int[] items = {R.id.item_map, R.id.item_general_info, R.id.item_health_effects, R.id.item_enviroment_effects,
                R.id.item_configurations, R.id.item_about_us, R.id.item_ar_quality};
        Class<?>[] screens = {MapFragment.class, GeneralInfoFragment.class, HealthEffectsFragment.class,
                EnvironmentEffectsFragment.class, SettingsFragment.class, AboutFragment.class, ArQualityFragment.class};
        // These are the item names expected in the analytics event, in the same order as items and
        // screens.
        String[] names = {"Mapa", "Informações gerais", "Efeitos na saúde", "Efeitos no meio ambiente", "Configurações", "Sobre", "Qualidade do ar"};
        for (int i = 0; i < items.length; i++) {
            // Opening without animation makes isDrawerOpen true at once, so no settling is needed
            // before the check.
            drawer.openDrawer(GravityCompat.START, false);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            // Clearing the log first means lastAnalytics returns "" if selecting the item logs
            // nothing, instead of returning the previous item's event.
            ShadowLog.clear();
            select(items[i]);
            assertEquals(screens[i], shown().getClass());
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // The logged message is the event name followed by the bundle's text, so both the
            // event and the item_name=value pair are found by substring.
            assertTrue(lastAnalytics().contains("select_content") && lastAnalytics().contains("item_name=" + names[i]));
        }
    }

    private String lastAnalytics() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Returning "" when nothing was logged makes the contains checks fail cleanly instead of
        // throwing.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void backClosesTheDrawerThenReturnsToAirQualityThenFinishes() {
        activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        select(R.id.item_map);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The first back press only closes the open drawer; the Map screen stays in place.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(shown() instanceof MapFragment);

        // The second back press leaves Map for the air quality screen, and the activity keeps
        // running.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof ArQualityFragment);
        assertFalse(activity.isFinishing());

        // On the air quality screen, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mapRunsScriptsLoadsItsHiddenAddressAndHidesTheLoadingText() {
        activity = start();
        select(R.id.item_map);
        assertEquals("Mapa", activity.getSupportActionBar().getTitle());
        View root = shown().getView();
        WebView webView = root.findViewById(R.id.webview);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Before the page reports that it has finished, the shadow records only the empty string
        // as the last loaded URL.
        assertEquals("", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, root.findViewById(R.id.txt_loading).getVisibility());

        // Robolectric's WebView loads and renders nothing, so the client's page-finished callback
        // is invoked here by hand to reach the fragment's follow-up steps.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, root.findViewById(R.id.txt_loading).getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void infoScreensShowTheirTitleAndText() {
        activity = start();
        int[] items = {R.id.item_general_info, R.id.item_health_effects, R.id.item_enviroment_effects};
        String[] titles = {"Informações gerais", "Efeitos na saúde", "Efeitos no meio ambiente"};
        String[] fragments = {"Péssima (acima de 200)", "Muito ruim:", "Ozônio (O3)"};
        for (int i = 0; i < items.length; i++) {
            select(items[i]);
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
            // Each info screen's text sits in the first child of the fragment's root view. Only a
            // distinctive snippet is checked, via contains.
            TextView body = (TextView) ((ViewGroup) shown().getView()).getChildAt(0);
            assertTrue(body.getText().toString().contains(fragments[i]));
        }
    }

    @Test
    public void aboutShowsTheVersionOnTheBandColourAndATapReturns() {
        activity = start();
        // An index of 150 is broadcast before About opens, and the band is expected to take
        // red_center.
        IndexBroadcaster.broadcastIndex(app, "Santos", "150", "O3", "12/12/2026 10:00", true);
        ShadowLooper.idleMainLooper();
        select(R.id.item_about_us);
        View root = shown().getView();
        assertEquals("Sobre", activity.getSupportActionBar().getTitle());
        assertEquals("Versão 2.5.4", text(root, R.id.app_version));
        assertEquals(ContextCompat.getColor(app, R.color.red_center),
                ((ColorDrawable) root.findViewById(R.id.layout_about_us).getBackground()).getColor());

        root.findViewById(R.id.layout_about_us).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof ArQualityFragment);
        // The broadcast stored a status colour in NavigationStyler's static field. Putting
        // colorPrimary back keeps later tests from inheriting it.
        ReflectionHelpers.setStaticField(airquality.NavigationStyler.class, "statusColorRes", R.color.colorPrimary);
    }

    @Test
    public void shareSendsTheSavedScreenOnceAnIndexWasShown() {
        activity = start();
        select(R.id.item_share);
        // Before any index has been shown there is no saved image, so sharing starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity()); // nothing shown yet

        IndexBroadcaster.broadcastIndex(app, "Santos", "35", "O3", "12/12/2026 10:00", true);
        ShadowLooper.idleMainLooper();
        select(R.id.item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a FileProvider content URI under the app's fileprovider authority,
        // not as a file path.
        assertEquals("content://com.ralmetec.pro.qualisp.fileprovider/images/qualisp.jpg", image.toString());
        assertTrue(lastAnalytics().contains("item_name=Compartilhar"));
    }

    @Test
    public void errorReportSendsTheEmailChooserFromTheDrawerAndTheMenu() {
        activity = start();
        select(R.id.item_inform_error);
        // getNextStartedActivity removes intents in start order, so the loop checks the drawer's
        // chooser first and the menu's second.
        shadowOf(activity).clickMenuItem(R.id.action_inform_error);
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("message/rfc822", send.getType());
            assertEquals("contato@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals("Erro no aplicativo Qualidade do Ar", send.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    @Test
    public void theServiceConnectingAfterTheStateIsSavedShowsAirQualityOnReturn() {
        activity = start();
        select(R.id.item_map);
        // The binder is taken from the bound service so that it can be handed back later, after
        // the simulated disconnect.
        IBinder binder = activity.getArQualityService().onBind(null);
        activity.serviceConnection.onServiceDisconnected(null); // the service's process ended
        // The connection arrives only after onSaveInstanceState. A fragment commit at that point
        // would throw IllegalStateException, so the test checks that the air quality screen still
        // appears once the activity resumes.
        controller.pause().saveInstanceState(new Bundle()).stop();

        activity.serviceConnection.onServiceConnected(null, binder); // and came back meanwhile
        controller.start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof ArQualityFragment);
    }

    /**
     * Unlike StartAppTest.start, no location permission is granted here, so the app must ask for
     * it after the tutorial.
     */
    private void startWithoutPermission() {
        ArQualityUpdateService service = Robolectric.setupService(ArQualityUpdateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ArQualityUpdateService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Two seconds let the first tutorial prompt appear. No fragment is shown until permission
        // is settled.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(StartAppTest.findPrompt(activity.getWindow().getDecorView()));
        assertNull(shown());

        StartAppTest.tapThroughPrompts(activity);
        // The request code checked here is the one the tests then pass back to
        // onRequestPermissionsResult.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void firstStartAsksForLocationAndBindsOnceGranted() {
        startWithoutPermission();
        // The permissions are granted in the shadow before the callback, so any permission check
        // made inside the callback also passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(10, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[]{granted, granted, granted});
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof ArQualityFragment);
        assertNotNull(activity.getArQualityService());
    }

    @Test
    public void firstStartDeniedShowsWhyAndFinishes() {
        startWithoutPermission();
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(10, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[]{denied, denied, denied});
        assertEquals("Sem a permissão de localização o aplicativo não pode funcionar.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A denial must neither show a fragment nor bind the service.
        assertNull(activity.getArQualityService());
    }

    @Test
    public void tutorialStepsThroughItsPromptsOnFirstRunAndFromTheMenu() {
        controller = StartAppTest.start();
        activity = controller.get();
        View fab = activity.findViewById(R.id.fab);
        // The floating button stays disabled while the tutorial's prompts are on screen.
        assertFalse(fab.isEnabled());
        assertTrue(Prefs.isAppOpened(app));

        // tapThroughPrompts stops at 10 taps, so a count of 6 shows that the prompts ran out on
        // their own. The first-run flag in Prefs is cleared once they do.
        assertEquals(6, StartAppTest.tapThroughPrompts(activity));
        assertTrue(fab.isEnabled());
        assertFalse(Prefs.isAppOpened(app));

        shadowOf(activity).clickMenuItem(R.id.action_tutorial);
        // The menu replays the tutorial. Two seconds let its first prompt appear and disable the
        // button again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(fab.isEnabled());
        assertEquals(6, StartAppTest.tapThroughPrompts(activity));
        assertTrue(fab.isEnabled());
        assertFalse(Prefs.isAppOpened(app));
    }
}
