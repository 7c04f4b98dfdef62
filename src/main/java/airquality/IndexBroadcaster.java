/*
 * Sends a fresh air quality result as a broadcast whose action is R.string.broadcast. Its extra
 * keys match the ones read by ArQualityFragment's indexReceiver.
 */
package airquality;

import android.content.Context;
import android.content.Intent;

import com.ralmetec.pro.qualisp.R;

public class IndexBroadcaster
{

    public static void broadcastIndex(Context context, String city, String indice, String pollutant, String date, boolean isCurrentCity)
    {
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.broadcast));
        // Restricting the intent to this package means only this app receives it, matching the
        // receiver's not-exported registration.
        intent.setPackage(context.getPackageName());
        intent.putExtra("city", city);
        intent.putExtra("indice", indice);
        intent.putExtra("pollutant", pollutant);
        intent.putExtra("date", date);
        intent.putExtra("isCurrentCity", isCurrentCity);

        context.sendBroadcast(intent);
    }

}
