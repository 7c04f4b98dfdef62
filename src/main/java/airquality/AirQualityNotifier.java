/*
 * Turns an air quality index reading into a status notification, plus an alert sound for readings
 * from 81 up. checkAirQuality is the entry point: it reads the last notified city and time from
 * Prefs and decides whether to notify. It then saves the new city and time and calls
 * showNotification and, where the reading is high enough, playAlertSound. The static alertPlayer
 * field is shared between playAlertSound and the completion listener that it installs.
 */
package airquality;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.ralmetec.pro.qualisp.MainActivity;
import com.ralmetec.pro.qualisp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AirQualityNotifier
{
    /**
     * Posts with the fixed id 1 on channel "1", so each new notification replaces the previous
     * one. Tapping it opens MainActivity and auto-cancels it. The title is the notification title
     * string with the status appended, and the large icon is the drawable scaled to 96 by 96
     * pixels without filtering.
     */
    private static void showNotification(Context context, String status)
    {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");

        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon), 96, 96, false))
                .setSmallIcon(R.mipmap.notificacao)
                .setTicker(context.getString(R.string.notificacao_titulo) + status)
                .setContentTitle(context.getString(R.string.notificacao_titulo) + status)
                .setContentText(context.getString(R.string.notificacao_descricao))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentIntent(contentIntent)
                .setContentInfo(context.getString(R.string.notificacao_tipo));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the notification service is unavailable, nothing is posted.
        if (notificationManager != null)
            notificationManager.notify(1, builder.build());
    }

    /**
     * Holds the latest alert player; each player's completion listener releases that player.
     */
    static MediaPlayer alertPlayer;

    /**
     * Each call creates a fresh player and overwrites alertPlayer, so a player that is still
     * playing is not stopped here; its own completion listener releases it when it ends.
     */
    private static void playAlertSound(Context context)
    {
        try
        {
            alertPlayer = MediaPlayer.create(context, R.raw.alert);
            alertPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Releases the player once playback ends, and clears the field if it still holds it.
            alertPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer player)
                {
                    player.stop();
                    player.reset();
                    player.release();
                    if (alertPlayer == player)
                        alertPlayer = null;
                }
            });
            alertPlayer.setVolume(1.0f, 1.0f);
            alertPlayer.setLooping(false);
            alertPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    mp.start();
                }
            });
            // MediaPlayer.create returns an already prepared player
            alertPlayer.start();
        }
        catch (Exception e)
        {
            // Any failure, including a player that could not be created, is printed and swallowed
            // so that checkAirQuality carries on.
            e.printStackTrace();
        }
    }

    /**
     * Notifies at most once per notification interval for the same city. Bands: below 41 good, 41-80
     * moderate, 81-120 bad, 121-200 very bad, 201 and up terrible. A sound also plays from 81.
     */
    public static void checkAirQuality(Context context, String city, int aqi)
    {
        if (Prefs.isNotificationEnabled(context))
        {
            // The same pattern parses the saved time and formats the new one, so a time saved by
            // this method can be parsed on the next call.
            DateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.config_formato_data));

            try
            {
                KeyValue lastNotification = Prefs.loadStatus(context);
                int notificationInterval = Prefs.getNotificationTime(context);

                // An empty saved city or time means there is no usable record. Throwing sends
                // control to the catch block, which notifies with no interval check.
                if (lastNotification.key.equals("") || lastNotification.value.equals(""))
                    throw new Exception();

                Date lastNotificationDate = dateFormat.parse(lastNotification.value);
                Date currentDate = new Date();

                // Elapsed time is computed as fractional hours. For example, saved at 10:00 and
                // now 13:30 gives 12600000 ms / 3600000 = 3.5, which meets an interval of 3 but
                // not 4.
                double diferencaHoras = (currentDate.getTime() - lastNotificationDate.getTime()) / (60.0 * 60.0 * 1000.0);


                // A city change notifies at once; otherwise at least notificationInterval hours must
                // have passed.
                if (!lastNotification.key.equals(city) || diferencaHoras >= notificationInterval)
                {
                    // The record is saved before notifying, so the next call measures its interval
                    // from this moment.
                    Prefs.saveStatus(context, city, dateFormat.format(Calendar.getInstance().getTime()));

                    String status = context.getString(R.string.ar_quality_good);

                    // The ranges do not overlap, so at most one test replaces the default good
                    // status. For example, aqi 95 passes only the 81 to 120 test and gets the bad
                    // status.
                    if (aqi >= 41 && aqi < 81)
                        status = context.getString(R.string.ar_quality_moderate);

                    if (aqi >= 81 && aqi < 121)
                        status = context.getString(R.string.ar_quality_bad);

                    if (aqi >= 121 && aqi < 201)
                        status = context.getString(R.string.ar_quality_very_bad);

                    if (aqi >= 201)
                        status = context.getString(R.string.ar_quality_terrible);

                    showNotification(context, status);

                    if (aqi >= 81)
                        playAlertSound(context);
                }
            }
            catch (Exception e)
            {
                // This block is reached when there is no record, when the saved time fails to
                // parse, or when any other step throws. The city and time are saved and a
                // notification is always attempted. Here the sound starts before the notification
                // is built, which is the reverse of the order in the try block.
                Prefs.saveStatus(context, city, dateFormat.format(Calendar.getInstance().getTime()));

                if (aqi >= 81)
                    playAlertSound(context);


                String status = context.getString(R.string.ar_quality_good);

                if (aqi >= 41 && aqi < 81)
                    status = context.getString(R.string.ar_quality_moderate);

                if (aqi >= 81 && aqi < 121)
                    status = context.getString(R.string.ar_quality_bad);

                if (aqi >= 121 && aqi < 201)
                    status = context.getString(R.string.ar_quality_very_bad);

                if (aqi >= 201)
                    status = context.getString(R.string.ar_quality_terrible);

                showNotification(context, status);
            }
        }
    }
}
