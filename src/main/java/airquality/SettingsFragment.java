/*
 * Settings screen built from R.xml.application_preference that copies each switch and interval
 * into Prefs as it changes. The background service switch also starts or stops
 * ArQualityUpdateService. The two interval fields are parsed and range-checked before saving; bad
 * input shows a toast and the change is rejected. Summaries are rebuilt from Prefs on resume and
 * after each accepted interval, so they show the stored number.
 */
package airquality;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Toast;

import com.ralmetec.pro.qualisp.R;
import com.ralmetec.pro.qualisp.ar_quality_service.ArQualityUpdateService;
import com.takisoft.fix.support.v7.preference.EditTextPreference;

//Este fragmento apresenta o fragmento de configuracoes do aplicativo
public class SettingsFragment extends BasePreferenceFragment {
	
	@Override
	public void createPreferences(Bundle savedInstanceState, String rootKey) {
		String titulo = getString(R.string.titulo_fragment_configuracoes);
		NavigationStyler.setPageTitle(getActivity(), titulo);
		setPreferencesFromResource(R.xml.application_preference, rootKey);

		SwitchPreferenceCompat backgroundServiceOption = (SwitchPreferenceCompat) findPreference("backgroundServiceOption");
		backgroundServiceOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The switch passes its new state as a Boolean, unboxed here.
				boolean selected = ((boolean) newValue);

				// Saved to the "status" file that Prefs reads, as well as to the preference's own
				// value.
				Prefs.saveBackgroundServiceOption(getContext(), selected);

				// The same intent starts or stops the service, depending on the new state.
				Intent intent = new Intent(getActivity(), ArQualityUpdateService.class);
				if (selected) {
					getActivity().startService(intent);
				} else {
					getActivity().stopService(intent);
				}

				// Returning true lets the switch keep its new state.
				return true;
			}
		});

		SwitchPreferenceCompat notificationOption = (SwitchPreferenceCompat) findPreference("notification");
		notificationOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean selected = ((boolean) newValue);
				Prefs.saveNotificationEnabled(getContext(), selected);

				return true;
			}
		});

		final EditTextPreference time = (EditTextPreference) findPreference("updates_time");

		time.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue){
				boolean valid = true;

				try {
					// A value that is not a number throws here and goes the same way as an
					// out-of-range value.
					int updatesTime = Integer.parseInt((String) newValue);

					// Accepts 30 to 9999, so "29" and "10000" are both rejected.
					if(updatesTime < 30 || updatesTime >= 10000) {
						throw new Exception();
					}

					Prefs.saveUpdatesTime(getContext(), updatesTime);

					// Runs before the dialog stores the new text, but Prefs already holds the new
					// number, so the summary shows it.
					updateSummary(time);

				}catch(Exception ex){
					// The message puts the minimum of 30 between the two strings; any exception in
					// the try block, including one from saving, ends here.
					Toast.makeText(getContext(), getString(R.string.erro_tempo_minimo) + "30" + getString(R.string.mensage_minutes), Toast.LENGTH_LONG).show();
					valid = false;
				}

				// Returning false keeps the old text in the field and the old value in Prefs.
				return valid;
			}
		});

		final EditTextPreference timeNotification = (EditTextPreference) findPreference("notification_time");

		timeNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue){
				boolean valid = true;

				try {
					int notificationTime = Integer.parseInt((String) newValue);

					// Accepts 24 to 9999, the same check as above with a different minimum.
					if(notificationTime < 24 || notificationTime >= 10000) {
						throw new Exception();
					}

					Prefs.saveNotificationTime(getContext(), notificationTime);

					updateSummary(timeNotification);

				}catch(Exception ex){
					// The same error path as the update interval, with 24 and the hours string.
					Toast.makeText(getContext(), getString(R.string.erro_tempo_minimo) + "24" + getString(R.string.mensage_hours), Toast.LENGTH_LONG).show();
					valid = false;
				}

				return valid;
			}
		});
	}
	
	@Override
	public void onResume() {
        super.onResume();
		// Refreshes both summaries whenever the screen returns, so values saved elsewhere show up.
		updateSummaries();
    }

	public void updateSummaries() {
		int updatesTime = Prefs.getUpdatesTime(getActivity());
		int notificationTime = Prefs.getNotificationTime(getActivity());

		findPreference("updates_time").setSummary(
				getString(R.string.config_message_1) +
				updatesTime +
				getString(R.string.config_message_update_2)
		);
		findPreference("notification_time").setSummary(
				getString(R.string.config_message_notification_1) +
				notificationTime +
				getString(R.string.config_message_notification_2)
		);

	}

	/**
	 * Picks the message by the preference key and leaves any other key's summary unchanged; an
	 * argument that is not an EditTextPreference makes the cast throw.
	 */
	public void updateSummary(Preference x) {

		int updatesTime = Prefs.getUpdatesTime(getActivity());
		int notificationTime = Prefs.getNotificationTime(getActivity());

		EditTextPreference editPreference = (EditTextPreference)x;

		if (editPreference.getKey().equals("updates_time")) {
			editPreference.setSummary(getString(R.string.config_message_1) + updatesTime + getString(R.string.config_message_update_2));
		} else if (editPreference.getKey().equals("notification_time")) {
			editPreference.setSummary(getString(R.string.config_message_notification_1) + notificationTime + getString(R.string.config_message_notification_2));
		}
	}
}
