package airquality;

import android.os.AsyncTask;

/**
 * Receives the output of a finished background job; output is null when the job failed.
 */
public interface ResultListener {
    /**
     * Passing the job lets one listener tell apart which task finished.
     */
    void onResult(AsyncTask job, Object output);
}
