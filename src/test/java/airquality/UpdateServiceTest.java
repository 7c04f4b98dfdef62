/*
 * Robolectric tests of the background update service, the alert notifier and the boot receiver.
 * Before each test a local HTTP server starts on a free port and replies with the body field. The
 * shadowed city table's URL points at that server, so fetches go through a real socket, and an
 * empty body makes the server answer 500. The TestCityTable shadows replace the CityList lookups
 * and the geocoder, so the one test city is always found. Background work is awaited with waitFor,
 * which also idles the main looper so that posted results and broadcasts get delivered.
 */
package airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Looper;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.ralmetec.pro.qualisp.R;
import com.ralmetec.pro.qualisp.ar_quality_service.ArQualityUpdateService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "airquality", shadows = {TestCityTable.Cities.class, TestCityTable.Locality.class})
public class UpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    // Counts the requests the server receives. Handlers run on the server's own threads, hence the
    // atomic.
    private final AtomicInteger requests = new AtomicInteger();
    // The reply the server sends; a test may replace it before starting the service.
    private String body = "{\"indice\": \"95\", \"pollutant\": \"O3\", \"date\": \"12/12/2026 10:00\"}";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body. An empty body also sets status
            // 500, so HttpURLConnection's getInputStream throws and the fetch fails.
            exchange.sendResponseHeaders(body.isEmpty() ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Every lookup of the test city returns this URL, so all fetches reach this server.
        TestCityTable.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/indice";
    }

    @After
    public void stopServer() {
        // stop(0) closes the server immediately without waiting for open exchanges.
        server.stop(0);
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms give the five seconds. The loop just ends if the condition never
        // holds, so the caller's next assert must catch that.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private Intent lastIndexBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from newest to oldest so the most recent index broadcast wins; broadcasts with
        // other actions are skipped.
        for (int i = sent.size() - 1; i >= 0; i--)
            if (app.getString(R.string.broadcast).equals(sent.get(i).getAction()))
                return sent.get(i);
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void manualModePollsTheSavedCitySavesNotifiesAndBroadcasts() throws Exception {
        Prefs.saveLocationMethod(app, "manual");
        Prefs.saveLocationName(app, TestCityTable.city);
        Robolectric.setupService(ArQualityUpdateService.class);

        waitFor(() -> lastIndexBroadcast() != null);
        // Exactly one request shows the first poll ran once.
        assertEquals(1, requests.get());
        assertEquals(java.util.Arrays.asList(TestCityTable.city, "95", "O3", "12/12/2026 10:00"), Prefs.getUpdateResult(app));
        Intent broadcast = lastIndexBroadcast();
        assertEquals(TestCityTable.city, broadcast.getStringExtra("city"));
        assertEquals("95", broadcast.getStringExtra("indice"));
        // The broadcast marks the saved manual city as current.
        assertTrue(broadcast.getBooleanExtra("isCurrentCity", false));
        assertEquals(1, notifications().size());
        // Channel "1" must exist, because on API 26 and later a notification needs a channel.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("1"));

        // The next poll comes after updates_time minutes, off the main thread like the first.
        ShadowLooper.idleMainLooper(Prefs.getUpdatesTime(app), TimeUnit.MINUTES);
        waitFor(() -> requests.get() == 2);
        assertEquals(2, requests.get());
        // lookupThread is set by the shadowed findAddressByName, so comparing it with the main
        // looper's thread checks where the second poll's lookup ran.
        assertNotEquals(Looper.getMainLooper().getThread(), TestCityTable.lookupThread);
    }

    /** Play services as connected on a device: every call is taken and counted. */
    static class ConnectedClient extends GoogleApiClient {
        /**
         * Number of API calls passed to execute; the GPS test reads it to see updates requested
         * and then removed.
         */
        int calls;

        /**
         * The call is returned without being run, so nothing reaches play services.
         */
        @Override public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) { calls++; return call; }
        @Override public boolean hasConnectedApi(Api<?> api) { return true; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public void connect() { }
        @Override public ConnectionResult blockingConnect() { return ConnectionResult.RESULT_SUCCESS; }
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public void disconnect() { }
        @Override public void reconnect() { }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { return null; }
        @Override public void stopAutoManage(FragmentActivity activity) { }
        @Override public boolean isConnected() { return true; }
        @Override public boolean isConnecting() { return false; }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { return true; }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return true; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public Looper getLooper() { return Looper.getMainLooper(); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
    }

    @Test
    public void gpsFixGoesThroughTheCityNameToTheFetch() throws Exception {
        // Granting fine location lets the service's location requests go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ArQualityUpdateService service = Robolectric.setupService(ArQualityUpdateService.class);
        ((Thread) ReflectionHelpers.getField(service, "workerThread")).join(); // first poll, unconnected
        // The tracker's client is swapped for the counting fake before onConnected, so the update
        // request lands there.
        LocationTracker tracker = ReflectionHelpers.getField(service, "locationClient");
        ConnectedClient client = new ConnectedClient();
        tracker.apiClient = client;
        tracker.onConnected(null);
        assertEquals(1, client.calls); // updates requested once connected
        LocationCallback callback = ReflectionHelpers.getField(service, "locationCallback");
        Location fix = new Location("fused");
        fix.setLatitude(-23.55);
        fix.setLongitude(-46.63);

        // Delivering one fix should stop updates and start the geocoding. The Locality shadow
        // names the test city for any coordinates, so the fetch goes to the local server.
        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));

        assertEquals(2, client.calls); // updates stopped
        waitFor(() -> lastIndexBroadcast() != null);
        assertEquals(TestCityTable.city, lastIndexBroadcast().getStringExtra("city"));
        assertEquals(TestCityTable.city, Prefs.getUpdateResult(app).get(0));
    }

    @Test
    public void aFailedFetchBroadcastsTheError() throws Exception {
        // An empty body makes the server reply 500, so the fetch fails.
        body = "";
        Prefs.saveLocationMethod(app, "manual");
        Prefs.saveLocationName(app, TestCityTable.city);
        Robolectric.setupService(ArQualityUpdateService.class);

        waitFor(() -> lastIndexBroadcast() != null);
        assertEquals(1, requests.get());
        // The error broadcast carries no index.
        assertNull(lastIndexBroadcast().getStringExtra("indice"));
        // After a failure, the saved result holds an empty city.
        assertEquals("", Prefs.getUpdateResult(app).get(0));
        // A failed fetch raises no alert.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void alertComesFirstTimeThenOncePerIntervalForTheSameCity() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AirQualityNotifier.checkAirQuality(app, "A", 50);
        // With no status saved, the first check alerts and then saves the city as the status key.
        assertEquals(1, notifications().size()); // nothing saved yet
        assertEquals("A", Prefs.loadStatus(app).key);

        manager.cancelAll();
        AirQualityNotifier.checkAirQuality(app, "A", 50);
        assertTrue(notifications().isEmpty()); // same city within the interval

        AirQualityNotifier.checkAirQuality(app, "B", 50);
        assertEquals(1, notifications().size()); // another city

        manager.cancelAll();
        // One hour past the alert interval, formatted in the app's date format, so the saved time
        // counts as expired; with 24 hours that is 25 hours ago.
        long hours = Prefs.getNotificationTime(app) + 1;
        String before = new SimpleDateFormat(app.getString(R.string.config_formato_data)).format(new Date(System.currentTimeMillis() - hours * 3600 * 1000));
        Prefs.saveStatus(app, "B", before);
        AirQualityNotifier.checkAirQuality(app, "B", 50);
        assertEquals(1, notifications().size()); // the interval has passed

        manager.cancelAll();
        Prefs.saveNotificationEnabled(app, false);
        // With notifications off, even index 250 produces nothing.
        AirQualityNotifier.checkAirQuality(app, "C", 250);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void eachAlertSoundReleasesItsOwnPlayer() {
        // Every source reports 3000 ms, so players stay STARTED while the test runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AirQualityNotifier.checkAirQuality(app, "A", 95);
        MediaPlayer first = AirQualityNotifier.alertPlayer;
        AirQualityNotifier.checkAirQuality(app, "B", 95); // while the first still plays

        // Completing the first player must release only that player (END) and leave the second one
        // playing.
        shadowOf(first).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(AirQualityNotifier.alertPlayer).getState());
    }

    @Test
    public void bootStartsTheServiceOnlyWithTheBackgroundOptionOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // With the background option at its initial value, the boot broadcast starts the service.
        assertEquals(ArQualityUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Prefs.saveBackgroundServiceOption(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // getNextStartedService removes what it returns, so null here means the second boot
        // started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
