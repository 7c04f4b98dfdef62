/*
 * Static helpers that read and write app state in the private SharedPreferences file "status".
 * They cover the last city and date, the notification and update intervals, the location method
 * and name, the last update result and several on/off flags. Each setter commits synchronously, so
 * the value is on disk when it returns. Each getter gives a default when the key is missing.
 */
package airquality;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.List;

public class Prefs {

	/**
	 * Opens a new editor on every call; changes take effect only after commit.
	 */
	private static Editor getEditor(Context context) {
		return context.getSharedPreferences("status", Context.MODE_PRIVATE).edit();
	}
	
	//************* User
	public static void saveStatus(Context context, String city, String date) {
		Editor editor = getEditor(context);
		editor.putString("city", city);
		editor.putString("date", date);
		editor.commit();
	}
	
	/**
	 * A missing city or date comes back as an empty string, never null.
	 */
	public static KeyValue loadStatus(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("status",	Context.MODE_PRIVATE);
		String city = preferences.getString("city", "");
		String date = preferences.getString("date", "");
		
		KeyValue status = new KeyValue(city, date);
		return status;
	}

	//******** Preferences

	public static void saveNotificationTime(Context context, int time){
		Editor editor = getEditor(context);
		editor.putInt("notification_time", time);
		editor.commit();
	}

	public static int getNotificationTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences("status",	Context.MODE_PRIVATE);
		// Defaults to 24 when unset, the same minimum SettingsFragment accepts for this value.
		return preferences.getInt("notification_time", 24);
	}

	public static void saveNotificationEnabled(Context context, boolean b){
		Editor editor = getEditor(context);
		editor.putBoolean("notification", b);
		editor.commit();
	}

	public static boolean isNotificationEnabled(Context context){
		SharedPreferences preferences = context.getSharedPreferences("status",	Context.MODE_PRIVATE);
		// Notifications count as enabled until they are turned off.
		return preferences.getBoolean("notification", true);
	}

	public static void saveUpdatesTime(Context context, int time){
		Editor editor = getEditor(context);
		editor.putInt("updates_time", time);
		editor.commit();
	}

	public static int getUpdatesTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences("status",	Context.MODE_PRIVATE);
		// Defaults to 30 when unset, the minimum SettingsFragment accepts.
		return preferences.getInt("updates_time", 30);
	}

	//************** Location related

	public static void saveLocationMethod(Context context, String type){
		Editor editor = getEditor(context);
		editor.putString("location_method", type);
		editor.commit();
	}

	public static String getLocationMethod(Context context){
		SharedPreferences preferences = context.getSharedPreferences("status",	Context.MODE_PRIVATE);
		// Falls back to "gps" when no method was saved.
		return preferences.getString("location_method", "gps");
	}

	public static void saveLocationName(Context context, String locationName){
		Editor editor = getEditor(context);
		editor.putString("location_name", locationName);
		editor.commit();
	}

	public static String getLocationName(Context context){
		SharedPreferences preferences = context.getSharedPreferences("status",	Context.MODE_PRIVATE);
		return preferences.getString("location_name", "");
	}

	/**
	 * All four values are written in one commit, so they are saved together.
	 */
	public static void saveUpdateResult(Context context, String cityName, String indice, String pollutant, String date){
		Editor editor = getEditor(context);
		editor.putString("update_city_name", cityName);
		editor.putString("update_indice", indice);
		editor.putString("update_pollutant", pollutant);
		editor.putString("update_date", date);
		editor.commit();
	}

	/**
	 * Returns four strings in a fixed order, city name, index, pollutant and date; each is empty
	 * if it was never saved.
	 */
	public static List<String> getUpdateResult(Context context){
		List<String> result = new ArrayList<>();
		SharedPreferences preferences = context.getSharedPreferences("status",	Context.MODE_PRIVATE);

		result.add(preferences.getString("update_city_name", ""));
		result.add(preferences.getString("update_indice", ""));
		result.add(preferences.getString("update_pollutant", ""));
		result.add(preferences.getString("update_date", ""));

		return result;
	}

	//************** Background Service
	
	public static void saveBackgroundServiceOption(Context context, boolean choice) {
		Editor editor = getEditor(context);
		editor.putBoolean("backgroundServiceOption", choice);
		editor.commit();
	}

	public static boolean isBackgroundServiceEnabled(Context context){
		SharedPreferences preferences = context.getSharedPreferences("status", Context.MODE_PRIVATE);
		// The background service counts as enabled until it is turned off.
		return preferences.getBoolean("backgroundServiceOption", true);
	}

	//************* First run

	public static void saveAppOpened(Context context, boolean b){
		Editor editor = getEditor(context);
		editor.putBoolean("app_opened", b);
		editor.commit();
	}

	public static boolean isAppOpened(Context context){
		SharedPreferences preferences = context.getSharedPreferences("status",	Context.MODE_PRIVATE);
		// Defaults to true when the flag was never saved.
		return preferences.getBoolean("app_opened", true);
	}
}
