/*
 * Hosts the app's single screen: a toolbar, a navigation drawer and a fragment container whose
 * content is swapped by the drawer items and the back key. On start it checks the location
 * permissions, first showing a full-screen prompt and then a runtime request when they are
 * missing. Only once they are granted does it bind to ArQualityUpdateService, whose connection
 * callback stores the service and switches the container to ArQualityFragment. The serviceBound
 * flag is shared by onStart, onStop, the permission result and the connection callbacks, and keeps
 * binds and unbinds paired. Menu actions store update and notification intervals in Prefs and send
 * an error report through an email chooser.
 */
package com.ralmetec.pro.qualisp;

import airquality.AboutFragment;
import airquality.ArQualityFragment;
import airquality.EnvironmentEffectsFragment;
import airquality.GeneralInfoFragment;
import airquality.HealthEffectsFragment;
import airquality.MapFragment;
import airquality.Prefs;
import airquality.SettingsFragment;
import airquality.ShareHelper;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralmetec.pro.qualisp.Libraries.LibrariesLoader;
import com.ralmetec.pro.qualisp.ar_quality_service.ArQualityUpdateService;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.FullscreenPromptBackground;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created once, on the first bind, and reused for every later bind, so unbindService always
     * receives the same object that bindService was given.
     */
    ServiceConnection serviceConnection;
    /**
     * Set from the binder in onServiceConnected and handed out to callers through
     * getArQualityService.
     */
    ArQualityUpdateService arQualityService;
    /**
     * True from a successful bindService call until unbindArQualityService or a disconnect, so
     * onStart and the permission result never bind twice and onStop never unbinds when nothing is
     * bound.
     */
    boolean serviceBound = false;
    /**
     * Same object as this, kept so the anonymous listeners below can reach the activity, where
     * this would mean the listener itself.
     */
    private Activity activity;
    /**
     * Assigned in onCreate and used to log each drawer selection.
     */
    private FirebaseAnalytics analytics;
    private LibrariesLoader librariesLoader = new LibrariesLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity = this;

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer's open state to the toolbar's navigation icon; syncState
        // after adding the listener makes the icon match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Marks the first drawer item as selected; the matching fragment is placed by
        // showAirQualityFragment when the service connects.
        navigationView.getMenu().getItem(0).setChecked(true);

        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When a permission is missing, checkLocationPermissions starts the prompt and returns
        // false; the bind is then retried from onRequestPermissionsResult.
        if (!serviceBound && checkLocationPermissions()) {
            bindArQualityService();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop and pairs with the bind in onStart, so this activity holds the
        // connection only between start and stop; a service also started with startService keeps
        // running after the unbind.
        unbindArQualityService();
    }

    /**
     * Efetua o bind com o ArQualityUpdateService.
     * Ao chamar esse método, o serviço será conectado ao Fragment desta Activity,
     * e os dados serão exibidos neste Fragment.
     */
    public void bindArQualityService() {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The cast holds only for the binder returned by ArQualityUpdateService
                    // itself.
                    ArQualityUpdateService.ServiceBinder binder =
                            (ArQualityUpdateService.ServiceBinder) service;
                    arQualityService = binder.getService();
                    // serviceBound is set when bindService is called, and again here after a
                    // reconnect.
                    serviceBound = true;

                    // Ao efetuar o bind com o serviço, também mostra o fragment AIR_QUALITY
                    showAirQualityFragment();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // arQualityService keeps the last reference after a disconnect; it is null only
                    // before the first connection.
                    serviceBound = false;
                }
            };
        }

        Intent intent = new Intent(activity, ArQualityUpdateService.class);

        // se o serviço de notificação estiver habilitado, então inicia o serviço.
        // independente do serviço estar ligado ou não, efetua o bind.
        if (Prefs.isBackgroundServiceEnabled(this)) startService(intent);
        // bindService returns true as soon as the system accepts the bind, so the flag is already
        // true before onServiceConnected runs, which stops onStart or the permission result from
        // binding again in between. With BIND_AUTO_CREATE the service is created if it is not
        // running.
        serviceBound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Efetua o unbind do serviço {@link ArQualityUpdateService}, caso esteja conectado.
     */
    public void unbindArQualityService() {
        // Unbinds a bind that was made, pending or connected.
        if (serviceBound) {
            // The same connection object passed to bindService must be passed here for the system
            // to match the bind.
            activity.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Obtem a referencia do serviço {@link ArQualityUpdateService} caso ele esteja conectado.
     *
     * @return caso o serviço esteja conectado, retorna a referencia do serviço, caso contrário
     * retorna null.
     */
    public ArQualityUpdateService getArQualityService() {
        return arQualityService;
    }

    /**
     * Looks the toolbar up again on each call rather than keeping a reference.
     */
    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * Below Android M it returns true at once, since there permissions are granted at install.
     * Otherwise it returns true only when both fine and coarse location are granted; if either is
     * missing it shows the prompt and returns false without waiting, and the answer arrives later
     * in onRequestPermissionsResult under request code 10.
     */
    public boolean checkLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Faz a checagem para verificar se o usuário já concedeu a permissão.
            int finePermission = ActivityCompat.checkSelfPermission(
                    activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

            int coarsePermission = ActivityCompat.checkSelfPermission(
                    activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

            if (finePermission != PackageManager.PERMISSION_GRANTED
                    || coarsePermission != PackageManager.PERMISSION_GRANTED) {
                // Solicita a permissão
                new MaterialTapTargetPrompt.Builder(activity)
                        .setPrimaryText(getString(R.string.tutorial_title0))
                        .setSecondaryText(getString(R.string.tutorial_desc_0) + getString(R.string.tutorial_desc_touch))
                        .setTarget(findViewById(R.id.toolbar))
                        .setFocalRadius(0.01f)
                        .setPromptBackground(new FullscreenPromptBackground())
                        .setBackgroundColour(activity.getResources().getColor(R.color.colorPrimary))
                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt tutorialView, int event) {
                                // Dismissed and finished are the only prompt states that
                                // trigger the permission request; any other state change leaves
                                // permissions unrequested, so the service is not bound until the
                                // user reaches one of those states.
                                if (event == MaterialTapTargetPrompt.STATE_DISMISSED || event == MaterialTapTargetPrompt.STATE_FINISHED) {
                                    // Request code 10 is the value matched in
                                    // onRequestPermissionsResult; requestPermissions needs API 23,
                                    // which the SDK check above ensures.
                                    activity.requestPermissions(new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.INTERNET
                                    }, 10);
                                }
                            }
                        }).show();
                // False tells the caller not to bind yet.
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the container's content with a new ArQualityFragment only when another fragment, or
     * none, is there, so repeated calls from reconnects, back presses and the settings dialogs
     * leave an existing ArQualityFragment untouched.
     */
    private void showAirQualityFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (!(fragment instanceof ArQualityFragment)) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container, new ArQualityFragment());
            // The service connection can arrive after the state was saved.
            ft.commitAllowingStateLoss();

            NavigationView navigationView = findViewById(R.id.nav_view);
            // Keeps the drawer's highlighted item in step with the fragment now shown.
            navigationView.setCheckedItem(R.id.item_ar_quality);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                // An empty grantResults array (an interrupted request) grants nothing.
                boolean conceded = grantResults.length > 0;
                // Any denied entry shows the error and finishes the activity, but the loop keeps
                // going, so the toast can appear once per denied permission.
                for (int r : grantResults) {
                    if (r == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(activity, getString(R.string.erro_permissao), Toast.LENGTH_LONG).show();
                        conceded = false;
                        finish();
                    }
                }
                // Binds only when every result is granted and no bind is already in place: results
                // GRANTED, GRANTED, GRANTED bind, while GRANTED, DENIED, GRANTED leave conceded
                // false.
                if (!serviceBound && conceded) {
                    bindArQualityService();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; with the drawer closed, the air-quality screen exits
        // and any other screen returns to it. From MapFragment, one back shows ArQualityFragment
        // and a second back finishes the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            if (fragment instanceof ArQualityFragment) {
                finish();
            } else {
                showAirQualityFragment();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // These two items come from the shared menu resource but are hidden in this activity.
        menu.findItem(R.id.action_select_city).setVisible(false);
        menu.findItem(R.id.action_tutorial).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        // Each handled action returns true to consume the event; any other id is left to the
        // superclass.
        if (id == R.id.action_tempoAtualizacao) {
            showUpdateIntervalDialog();
            result = true;
        } else if (id == R.id.action_tempoDeNotificacao) {
            showNotificationTimeDialog();
            result = true;
        } else if (id == R.id.action_inform_error) {
            sendErrorReport();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The message shows the current interval from Prefs. A typed value is saved only within 30 to
     * 9999 minutes: 45 is saved, while 20, 10000 or an empty field all end in the invalid-value
     * toast. The dialog has no cancel button; dismissing it leaves Prefs unchanged.
     */
    public void showUpdateIntervalDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage(getString(R.string.config_mensagem_atualizacao) +
                Prefs.getUpdatesTime(activity) +
                getString(R.string.config_mensagem_atualizacao2));
        final EditText input = new EditText(activity);
        // The number input type limits the keyboard to digits, but empty text or more digits than
        // an int holds can still reach parseInt, and both throw into the catch below.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);
        alert.setPositiveButton(getString(R.string.config_botao_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    int minutes = Integer.parseInt(input.getText().toString());
                    if (minutes >= 30 && minutes < 10000) {
                        Prefs.saveUpdatesTime(activity, minutes);
                        // Brings back the air-quality screen if another fragment is shown; an
                        // ArQualityFragment already in the container is kept as it is.
                        showAirQualityFragment();
                        Toast.makeText(activity,
                                getString(R.string.config_mensagem_atualizacao_definido) + minutes +
                                        getString(R.string.config_mensagem_atualizacao_definido2),
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // An out-of-range number goes through the same catch as unparsable text,
                        // so both show the same generic error.
                        throw new Exception();
                    }
                } catch (Exception ignored) {
                    Toast.makeText(activity, getString(R.string.erro_valor_invalido),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        alert.show();
    }

    /**
     * Works like the update dialog but in hours, accepting 24 to 9999. Unlike there, an
     * out-of-range number such as 12 gets its own message, and only unparsable text shows the
     * generic error.
     */
    public void showNotificationTimeDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage(getString(R.string.config_mensagem_notificacao) +
                Prefs.getNotificationTime(activity) +
                getString(R.string.config_mensagem_notificacao2));
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);
        alert.setPositiveButton(getString(R.string.config_botao_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    int hours = Integer.parseInt(input.getText().toString());
                    if (hours >= 24 && hours < 10000) {
                        Prefs.saveNotificationTime(activity, hours);
                        showAirQualityFragment();
                        Toast.makeText(activity,
                                getString(R.string.config_mensagem_notificacao_definido) + hours +
                                        getString(R.string.config_mensagem_notificacao_definido2),
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(activity, getString(R.string.config_mensagem_valor_invalido_notif),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ignored) {
                    Toast.makeText(activity, getString(R.string.erro_valor_invalido),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        alert.show();
    }

    /**
     * Each fragment item replaces the container's content and commits; share and error report open
     * other activities instead. The bundle's ITEM_NAME labels the analytics event, the drawer is
     * closed for every item, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Bundle bundle = new Bundle();
        int id = item.getItemId();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The transaction is begun for every item but committed only in the branches that replace
        // the fragment.
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (id == R.id.item_ar_quality) {
            ft.replace(R.id.fragment_container, new ArQualityFragment());
            ft.commit();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.menu_air_quality));
        } else if (id == R.id.item_map) {
            ft.replace(R.id.fragment_container, new MapFragment());
            ft.commit();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.menu_map));
        } else if (id == R.id.item_general_info) {
            ft.replace(R.id.fragment_container, new GeneralInfoFragment());
            ft.commit();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.menu_general_info));
        } else if (id == R.id.item_health_effects) {
            ft.replace(R.id.fragment_container, new HealthEffectsFragment());
            ft.commit();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.menu_health_effect));
        } else if (id == R.id.item_enviroment_effects) {
            ft.replace(R.id.fragment_container, new EnvironmentEffectsFragment());
            ft.commit();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.menu_enviroment_effect));
        } else if (id == R.id.item_configurations) {
            ft.replace(R.id.fragment_container, new SettingsFragment());
            ft.commit();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.menu_configurations));
        } else if (id == R.id.item_share) {
            try {
                // If sharing throws, the message is logged and ITEM_NAME is not set, so the event
                // below is logged without a name.
                ShareHelper.shareImage(this);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.menu_share));
            } catch (Exception e) {
                Log.i("", e.getMessage());
            }
        } else if (id == R.id.item_about_us) {
            ft.replace(R.id.fragment_container, new AboutFragment());
            ft.commit();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.menu_about_us));
        } else if (id == R.id.item_inform_error) {
            sendErrorReport();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.menu_inform_error));
        }
        // Logged for every selection, with an empty bundle when no branch set a name.
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens a chooser so the user picks the app that sends the report; recipient, subject, data
     * and MIME type all come from string resources.
     */
    public void sendErrorReport() {
        Intent itSend = new Intent(Intent.ACTION_SEND);
        itSend.setData(Uri.parse(getString(R.string.message_type)));
        itSend.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.message_email)});
        itSend.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_title));
        itSend.setType(getString(R.string.messageProtocol));
        startActivity(Intent.createChooser(itSend, getString(R.string.message_send_via)));
    }
}
