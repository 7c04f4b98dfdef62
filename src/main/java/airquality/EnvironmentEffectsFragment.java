/*
 * Shows a fixed informational screen: when its view is created it sets the page title through
 * NavigationStyler and inflates the environment-effects layout.
 */
package airquality;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmetec.pro.qualisp.R;

//Este fragmento apresenta um texto informativo
public class EnvironmentEffectsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NavigationStyler.setPageTitle(getActivity(), getString(R.string.menu_enviroment_effect));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_environment_effects, container, false);
    }
}
