/*
 * Lets a preference handle its own clicks and activity results, which BasePreferenceFragment
 * passes on to it.
 */
package airquality;

import android.content.Intent;
import android.support.v7.preference.Preference;

public interface PreferenceDialogCallback {

    void onDisplayPreferenceDialog(BasePreferenceFragment basePreferenceFragment, Preference preference);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
