/*
 * Runs one HTTP GET off the main thread and delivers the parsed fields on the main thread.
 * doInBackground reads the whole body, parses it and builds a three-element list in the fixed
 * order index, pollutant, date. onPostExecute hands that list, or null, to the listener given at
 * construction.
 */
package airquality;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches a city's index: GETs the URL and reads the JSON object
 * {"indice": ..., "pollutant": ..., "date": ...} into [index, pollutant, date].
 * Any failure hands null to the listener.
 */
public class QualityFetchTask extends AsyncTask<String, Void, ArrayList<String>> {
    private Context context;
    private ResultListener listener;

    public QualityFetchTask(Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ArrayList<String> doInBackground(String... urls) {
        try {
            // Only the first URL passed to execute is fetched. Calling execute with no arguments
            // throws inside the try and ends as null.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // Lines are joined without their line breaks, which JSON parsing tolerates because
            // whitespace between tokens carries no meaning.
            while ((line = reader.readLine()) != null)
                body.append(line);
            reader.close();
            connection.disconnect();

            // getString throws when a key is absent, so a reply missing any of the three keys
            // gives null instead of a partial list.
            JSONObject json = new JSONObject(body.toString());
            ArrayList<String> result = new ArrayList<>();
            result.add(json.getString("indice"));
            result.add(json.getString("pollutant"));
            result.add(json.getString("date"));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        // The task passes itself as the job, so a listener that runs several fetches can tell
        // which one finished.
        listener.onResult(this, result);
    }
}
