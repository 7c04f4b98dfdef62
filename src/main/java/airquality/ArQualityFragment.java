/*
 * Main screen that shows the current air quality index for a city and keeps it up to date.
 * onResume shows the last saved result, registers indexReceiver and asks MainActivity's service
 * for an update. The service's broadcast reaches the receiver, which cancels the pending retry
 * thread and passes the values to showIndex. refreshIndex and startUpdateTimeout form a retry
 * loop: if ten seconds pass with the progress bar still visible, showIndex is called with no
 * index, and it calls refreshIndex again. The location FAB, the menu and chooseCity switch between
 * GPS and a manually chosen city through Prefs, while the inner Tutorial class walks the user
 * through the screen with tap-target prompts.
 */
package airquality;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralmetec.pro.qualisp.CircularSeekBar;
import com.ralmetec.pro.qualisp.MainActivity;
import com.ralmetec.pro.qualisp.R;

import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.FullscreenPromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;

public class ArQualityFragment extends Fragment
{
    /**
     * Host activity, cached in onCreateView and again in onResume; every listener, dialog and
     * receiver registration goes through it.
     */
    private Activity activity;

    private ViewHolder views;

    /**
     * Looks up each view once per inflation. It also reaches into MainActivity's toolbar for the
     * navigation and menu views that the tutorial highlights and disables.
     */
    class ViewHolder
    {
        private RelativeLayout arQualityLayout;
        private TextView cityText;
        private TextView dateText;
        private TextView indexText;
        private TextView pollutantText;
        private TextView titleText;
        private CircularSeekBar indexBar;
        private TextView statusText;
        private FloatingActionButton locationFab;
        private TextView linkText;
        private ProgressBar updateProgress;
        private TextView cityNotFoundText;
        private View menuView;
        private View navigatorView;

        private Toolbar toolbar;

        ViewHolder(View inflatedView)
        {
            toolbar = ((MainActivity) getActivity()).getToolbar();
            arQualityLayout = inflatedView.findViewById(R.id.relative_ar_quality);
            cityText = inflatedView.findViewById(R.id.cidade);
            dateText = inflatedView.findViewById(R.id.data);
            indexText = inflatedView.findViewById(R.id.indicetxt);
            pollutantText = inflatedView.findViewById(R.id.poluente);
            titleText = inflatedView.findViewById(R.id.titulo);
            indexBar = inflatedView.findViewById(R.id.indiceBar);
            statusText = inflatedView.findViewById(R.id.statusQualidade);
            locationFab = inflatedView.findViewById(R.id.fab);
            linkText = inflatedView.findViewById(R.id.linkCETESB);
            updateProgress = inflatedView.findViewById(R.id.update_progressbar);
            cityNotFoundText = inflatedView.findViewById(R.id.city_not_found);

            // Child 2 of the toolbar is taken as its ActionMenuView, and that view's last child as
            // the menu button; if child 2 is not an ActionMenuView, menuView stays null. Child 1
            // is taken as the navigation view.
            View childAt = toolbar.getChildAt(2);
            if (childAt instanceof ActionMenuView)
            {
                ActionMenuView actionMenuView = (ActionMenuView) childAt;
                menuView = actionMenuView.getChildAt(actionMenuView.getChildCount() - 1);
            }
            navigatorView = toolbar.getChildAt(1);
        }

    }

    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause.
     */
    BroadcastReceiver indexReceiver;
    /**
     * Timeout thread for the current update request; it is null or no longer alive when no timeout
     * is pending.
     */
    Thread updateThread = null;
    /**
     * Location-method dialog kept from promptLocationMethod, so that a second one is not stacked
     * on top and so that onPause can dismiss it.
     */
    AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View inflatedView = inflater.inflate(R.layout.fragment_ar_quality, container, false);
        // ViewHolder must be built first, because every listener below reads its views through it.
        views = new ViewHolder(inflatedView);

        activity = getActivity();

        NavigationStyler.setPageTitle(activity, getString(R.string.app_name));

        views.indexBar.setIsTouchEnabled(false);
        views.linkText.setText(Html.fromHtml(getString(R.string.link)));
        views.linkText.setMovementMethod(LinkMovementMethod.getInstance());

        setHasOptionsMenu(true);

        // The FAB icon shows the method a tap would switch to. In GPS mode it shows the
        // manual-location icon, and chooseCity sets the GPS icon after a manual choice.
        if (Prefs.getLocationMethod(activity).equals("gps"))
            views.locationFab.setImageResource(R.mipmap.manual_location);

        // The tutorial disables the screen's controls until its last step.
        showTutorialIfFirstRun();

        views.locationFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In manual mode a tap switches to GPS, asks for location to be turned on if it is
                // off, and requests a fresh index. In GPS mode it opens the city picker instead.
                if (Prefs.getLocationMethod(activity).equals("manual"))
                {
                    Prefs.saveLocationMethod(activity, "gps");
                    promptLocationMethod();
                    views.locationFab.setImageResource(R.mipmap.manual_location);
                    refreshIndex();
                }
                else
                {
                    chooseCity();
                }
            }
        });

        // Each of the three text listeners opens its related info fragment and checks the matching
        // drawer item before committing.
        views.pollutantText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentTransaction transaction = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, new EnvironmentEffectsFragment());
                ((NavigationView) activity.findViewById(R.id.nav_view)).setCheckedItem(R.id.item_enviroment_effects);
                transaction.commit();
            }
        });

        views.indexText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentTransaction transaction = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, new GeneralInfoFragment());
                ((NavigationView) activity.findViewById(R.id.nav_view)).setCheckedItem(R.id.item_general_info);

                transaction.commit();
            }
        });

        views.statusText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentTransaction transaction = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, new HealthEffectsFragment());
                ((NavigationView) activity.findViewById(R.id.nav_view)).setCheckedItem(R.id.item_health_effects);
                transaction.commit();
            }
        });

        indexReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String city = intent.getStringExtra("city");
                String indice = intent.getStringExtra("indice");
                String pollutant = intent.getStringExtra("pollutant");
                String date = getString(R.string.inicial_ultima_Atualizacao) + intent.getStringExtra("date");
                // A missing isCurrentCity extra counts as true, so the not-found notice stays
                // hidden.
                boolean isCurrentCity = intent.getBooleanExtra("isCurrentCity", true);

                // Broadcasts without a city or an index are ignored and leave the retry timer
                // running.
                if (city == null || indice == null)
                    return;

                // A real result has arrived, so the pending retry is cancelled. The interrupt
                // wakes the sleeping thread, which then exits without retrying.
                if (updateThread != null && updateThread.isAlive())
                {
                    updateThread.interrupt();
                    updateThread = null;
                }

                showIndex(city, indice, pollutant, date, isCurrentCity);
            }
        };

        // The dialog explains why the city was not found; its only button just closes it.
        views.cityNotFoundText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.message_city_not_found);
                builder.setPositiveButton(R.string.message_i_understande, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                builder.show();
            }
        });

        return inflatedView;
    }

    /**
     * Asks only when GPS is the method, location services are off and no such dialog is showing.
     * The dialog cannot be cancelled, so the user must either open location settings or pick a
     * city by hand. Cancel in the city picker calls back here, so the question is asked again.
     */
    public void promptLocationMethod()
    {
        if (Prefs.getLocationMethod(activity).equals("gps"))
            if (!LocationTracker.isLocationEnabled(activity))
                if (dialog == null || !dialog.isShowing())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(getString(R.string.options_ask_location_method));
                    builder.setPositiveButton(getString(R.string.options_turn_gps_on), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            LocationTracker.openLocationSettings(activity);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.options_location_manually), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            chooseCity();
                        }
                    });

                    dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
    }

    private void showTutorialIfFirstRun()
    {
        // The flag is saved true when a Tutorial starts and false only at its FINISHED step. A
        // tutorial left midway is therefore shown again the next time this view is created.
        boolean isFirstRun = Prefs.isAppOpened(getContext());

        if (isFirstRun)
        {
            Tutorial tutorial = new Tutorial();
            tutorial.showStep(Tutorials.Step.LOCATION_FAB);
        }
    }

    /**
     * Chains prompts through showStep: each prompt's listener calls showStep with the next step.
     * The order is location FAB, index, status text, navigation view, menu, then finished.
     * Creating a Tutorial marks it as running and disables the controls until the last step
     * re-enables them.
     */
    class Tutorial
    {
        Tutorial()
        {
            Prefs.saveAppOpened(getContext(), true);
            setButtonsEnabled(false);
        }

        void showStep(final Tutorials.Step step)
        {
            switch (step)
            {
                case LOCATION_FAB:

                    showTutorialStep(views.locationFab, getString(R.string.tutorial_title1), getString(R.string.tutorial_desc_1) + getString(R.string.tutorial_desc_touch), Tutorials.Step.AR_QUALITY_INDEX);
                    break;

                case AR_QUALITY_INDEX:

                    showTutorialStep(views.indexText, getString(R.string.tutorial_title_2), getString(R.string.tutorial_desc_2) + getString(R.string.tutorial_desc_touch), Tutorials.Step.AR_QUALITY_CLASSIFICATION);
                    break;

                case AR_QUALITY_CLASSIFICATION:

                    showHighlightStep(views.statusText, getString(R.string.tutorial_title_3), getString(R.string.tutorial_desc_3) + getString(R.string.tutorial_desc_touch), Tutorials.Step.NAVIGATOR);
                    break;

                case NAVIGATOR:

                    showTutorialStep(views.navigatorView, getString(R.string.tutorial_title_4), getString(R.string.tutorial_desc_4) + getString(R.string.tutorial_desc_touch), Tutorials.Step.MENU);
                    break;

                case MENU:

                    showTutorialStep(views.menuView, getString(R.string.tutorial_title_5), getString(R.string.tutorial_desc_5) + getString(R.string.tutorial_desc_touch), Tutorials.Step.FINISHED);
                    break;
                case FINISHED:

                    // The final prompt has no listener, so the chain ends here. The flag is
                    // cleared and the controls are re-enabled as soon as the prompt is shown, not
                    // when it is dismissed.
                    showFinalStep(getString(R.string.tutorial_title_6), getString(R.string.tutorial_desc_6) + getString(R.string.tutorial_desc_touch));
                    Prefs.saveAppOpened(getContext(), false);
                    setButtonsEnabled(true);
                    break;
            }

        }

        /**
         * Toggles each control that a tap could leave the tutorial through, including the
         * toolbar's navigation and menu views.
         */
        void setButtonsEnabled(boolean state)
        {
            views.indexText.setEnabled(state);
            views.statusText.setEnabled(state);
            views.pollutantText.setEnabled(state);
            views.locationFab.setEnabled(state);
            views.linkText.setEnabled(state);
            views.navigatorView.setEnabled(state);
            views.menuView.setEnabled(state);
            views.cityNotFoundText.setEnabled(state);
        }

        void showTutorialStep(View view, String title, String desc, final Tutorials.Step step)
        {
            new MaterialTapTargetPrompt.Builder(activity)
                    .setTarget(view)
                    .setPrimaryText(title)
                    .setSecondaryText(desc)
                    .setPromptBackground(new FullscreenPromptBackground())
                    .setBackgroundColour(activity.getResources().getColor(R.color.colorPrimary))
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener()
                    {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt tutorialView, int state)
                        {
                            // Moves on only for the finished and dismissed prompt states; other states
                            // leave the tutorial on this step.
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED || state == MaterialTapTargetPrompt.STATE_FINISHED)
                                showStep(step);
                        }
                    }).show();
        }

        void showHighlightStep(final View view, String title, String desc, final Tutorials.Step step)
        {
            // The target stays disabled while highlighted and is re-enabled once its prompt
            // closes. The focal radius is half the view width, so a 300 px wide view gets a circle
            // of radius 150 px.
            view.setEnabled(false);

            new MaterialTapTargetPrompt.Builder(activity)
                    .setTarget(view)
                    .setPrimaryText(title)
                    .setSecondaryText(desc)
                    .setFocalRadius(view.getWidth() / 2.f)
                    .setPromptFocal(new CirclePromptFocal())
                    .setPromptBackground(new FullscreenPromptBackground())
                    .setBackgroundColour(activity.getResources().getColor(R.color.colorPrimary))
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener()
                    {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt tutorialView, int state)
                        {
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED || state == MaterialTapTargetPrompt.STATE_FINISHED)
                            {
                                view.setEnabled(true);
                                showStep(step);
                            }
                        }
                    }).show();
        }

        /**
         * The target is a new view that is not in any layout and has a 0.01 focal radius, so the
         * prompt appears as a plain full-screen message.
         */
        void showFinalStep(String title, String desc)
        {
            new MaterialTapTargetPrompt.Builder(activity)
                    .setPrimaryText(title)
                    .setSecondaryText(desc)
                    .setTarget(new View(getContext()))
                    .setFocalRadius(0.01f)
                    .setPromptBackground(new FullscreenPromptBackground())
                    .setBackgroundColour(activity.getResources().getColor(R.color.colorPrimary))
                    .show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Makes the city picker and tutorial actions visible while this fragment's menu is built.
        menu.findItem(R.id.action_select_city).setVisible(true);
        menu.findItem(R.id.action_tutorial).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_select_city)
        {
            chooseCity();
        }

        if(id == R.id.action_tutorial)
        {
            // Restarting from the menu goes through the same constructor, so it also disables the
            // controls and marks the tutorial as running.
            Tutorial tutorial = new Tutorial();
            tutorial.showStep(Tutorials.Step.LOCATION_FAB);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a dialog with a spinner of CityList names, starting at the first entry, that cannot
     * be dismissed by tapping outside. OK saves manual mode and the chosen name, switches the FAB
     * to the GPS icon and requests a new index. Cancel re-runs promptLocationMethod.
     */
    private void chooseCity()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(getString(R.string.ar_quality_choose_city));

        final Spinner spinner = new Spinner(activity);
        final List<String> cidades = CityList.loadLocationNames(activity);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, cidades);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setSelection(0);

        builder.setView(spinner);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.config_botao_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Prefs.saveLocationMethod(activity, "manual");
                Prefs.saveLocationName(activity, spinner.getSelectedItem().toString());
                views.locationFab.setImageResource(R.drawable.gps_location);
                refreshIndex();
            }
        });
        builder.setNegativeButton(getString(R.string.config_botao_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                promptLocationMethod();
            }
        });
        builder.show();
    }

    /**
     * Shows the progress bar, asks MainActivity's service for an update and starts the timeout.
     * The bar's visibility is what the timeout checks to tell whether a result came in.
     */
    public void refreshIndex()
    {
        views.updateProgress.setVisibility(View.VISIBLE);
        ((MainActivity) activity).getArQualityService().requestUpdate();
        startUpdateTimeout();
    }

    // Retries the update if no index arrived within ten seconds
    void startUpdateTimeout()
    {
        // Only one timeout thread runs at a time. A call made while one is alive starts no second
        // thread, so repeated refreshes share the first deadline.
        if (updateThread == null || !updateThread.isAlive())
        {
            updateThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Thread.sleep(1000 * 10);

                        // showIndex hides the progress bar when a result arrives, so a bar still
                        // visible after ten seconds means no result came. The retry is posted to
                        // the UI thread because it touches views.
                        if (views.updateProgress.getVisibility() == View.VISIBLE)
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // A null index makes showIndex show the retrying text and call
                                    // refreshIndex. Retries therefore repeat every ten seconds
                                    // until a result arrives or the fragment pauses.
                                    showIndex(null, null, null, null, true);
                                }
                            });
                        }

                    }
                    catch (InterruptedException ignored)
                    {

                    }
                }
            });

            updateThread.start();
        }
    }

    public void loadSavedIndex()
    {
        // The saved result is a list holding the city at 0, the index at 1 and the pollutant at 2;
        // an empty city means nothing has been saved yet. The date line shows the updating text,
        // since a fresh result is still pending.
        List<String> lastIndex = Prefs.getUpdateResult(getContext());

        if (!lastIndex.get(0).equals(""))
            showIndex(lastIndex.get(0), lastIndex.get(1), lastIndex.get(2), getString(R.string.updating), true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // The saved index is shown first. The receiver is registered before refreshIndex sends
            // its request, so the reply cannot arrive unheard. Any failure is printed instead of
            // crashing the resume.
            loadSavedIndex();
            promptLocationMethod();

            activity = getActivity();
            IntentFilter indexFilter = new IntentFilter(getString(R.string.broadcast));
            // From Android 13 on, a receiver must state whether it is exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.registerReceiver(indexReceiver, indexFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                activity.registerReceiver(indexReceiver, indexFilter);

            refreshIndex();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        // Pausing stops the retry loop, removes the receiver registered in onResume and closes any
        // open location dialog.
        if (updateThread != null && updateThread.isAlive())
        {
            updateThread.interrupt();
            updateThread = null;
        }

        activity.unregisterReceiver(indexReceiver);

        if (dialog != null)
            dialog.dismiss();

        super.onPause();
    }

    public void showIndex(String city, String indice, String pollutant, String date, boolean isCurrentCity)
    {
        // No index means the update failed or timed out, so the retrying text is shown and a new
        // request is made. runOnUiThread keeps this view work on the UI thread whichever thread
        // called.
        if (indice == null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    views.dateText.setText(activity.getString(R.string.retrying_update));
                    refreshIndex();
                }
            });

            return;
        }

        // The not-found notice appears when the broadcast says the result is not for the current
        // city.
        if (isCurrentCity)
            views.cityNotFoundText.setVisibility(View.GONE);
        else
            views.cityNotFoundText.setVisibility(View.VISIBLE);

        // The city is cut at the first neighborhood marker. With marker M, "CityMNeighborhood"
        // shows as "City".
        if (city.contains(getString(R.string.caracter_neighborhood)))
        {
            views.cityText.setText(city.substring(0, city.indexOf(getString(R.string.caracter_neighborhood))));
        }
        else
        {
            views.cityText.setText(city);
        }

        try
        {
            // The progress bar is hidden before parsing, so even a non-numeric index stops the
            // timeout from retrying. A parse error is printed, and the rest of the view keeps its
            // previous values.
            views.updateProgress.setVisibility(View.GONE);

            int indiceVal = Integer.parseInt(indice);

            // One parsed value drives the NavigationStyler gradient, the circular bar position and
            // the colour band chosen in showQualityLevel.
            NavigationStyler.applyAqiGradient(activity, indiceVal);
            views.indexBar.setProgress(indiceVal);

            views.indexText.setText(indice);
            showQualityLevel(indiceVal);

            views.dateText.setText(date);
            views.pollutantText.setText(String.format("%s%s", getString(R.string.inicial_poluente), pollutant));


            views.pollutantText.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sleeps on the UI thread for 200 ms, then saves the shown screen as the
                        // image that share sends.
                        Thread.sleep(200);
                        ShareHelper.saveLayoutAsImage(views.arQualityLayout);
                    } catch (InterruptedException ignored) {}
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same bands as AirQualityNotifier: below 41, 41 to 80, 81 to 120, 121 to 200 and
     * above 200. The text is reset, then the band suffix is appended. For example, 95 gets
     * R.string.inicial_indice_ruim and R.color.laranja.
     */
    public void showQualityLevel(int indiceVal)
    {
        views.statusText.setText(getString(R.string.info_qualidade_do_ar));

        if (indiceVal < 41)
        {
            applyQualityColor(R.color.verde);
            views.statusText.append(getString(R.string.inicial_indice_boa));
        }
        else if (indiceVal >= 41 && indiceVal <= 80)
        {
            applyQualityColor(R.color.amarelo);
            views.statusText.append(getString(R.string.inicial_indice_moderada));
        }
        else if (indiceVal >= 81 && indiceVal <= 120)
        {
            applyQualityColor(R.color.laranja);
            views.statusText.append(getString(R.string.inicial_indice_ruim));
        }
        else if (indiceVal >= 121 && indiceVal <= 200)
        {
            applyQualityColor(R.color.vermelho);
            views.statusText.append(getString(R.string.inicial_indice_muito_ruim));
        }
        else if (indiceVal > 200)
        {
            applyQualityColor(R.color.roxo);
            views.statusText.append(getString(R.string.inicial_indice_pessima));
        }
    }


    /**
     * Applies one colour to the bar, pointer, texts, link, progress spinner, toolbar and FAB. The
     * status bar is coloured only on API 21 and later, where setStatusBarColor exists.
     */
    public void applyQualityColor(int colorId)
    {
        views.indexBar.setCircleProgressColor(ContextCompat.getColor(activity, colorId));
        views.indexBar.setPointerColor(ContextCompat.getColor(activity, colorId));
        views.indexBar.setPointerHaloColor(ContextCompat.getColor(activity, colorId));
        views.statusText.setTextColor(ContextCompat.getColor(activity, colorId));
        views.indexText.setTextColor(ContextCompat.getColor(activity, colorId));
        views.linkText.setLinkTextColor(ContextCompat.getColor(activity, colorId));
        views.updateProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(activity, colorId), PorterDuff.Mode.SRC_IN);
        views.titleText.setTextColor(ContextCompat.getColor(activity, colorId));

        views.toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(activity, colorId)));
        views.locationFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, colorId)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }
}
