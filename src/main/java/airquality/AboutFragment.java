/*
 * Shows the about screen. It inflates the layout, sets the toolbar title and a version line, and
 * paints the background with NavigationStyler.statusColorRes. When the background is tapped, it
 * swaps itself for ArQualityFragment.
 */
package airquality;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmetec.pro.qualisp.MainActivity;
import com.ralmetec.pro.qualisp.R;

public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.fragment_about_us ,container , false);

        // The toolbar title is set only while the fragment is attached, and the cast assumes the
        // host is MainActivity.
        if(getActivity() != null)
            ((MainActivity) getActivity()).getToolbar().setTitle(getString(R.string.titulo_fragment_sobre));

        RelativeLayout aboutLayout = inflatedView.findViewById(R.id.layout_about_us);

        if (!"2.5.4".equals("")) {
            TextView version = inflatedView.findViewById(R.id.app_version);
            // The version line is the R.string.version label followed directly by "2.5.4"; the
            // "%s%s" format adds no separator.
            version.setText(String.format("%s%s", getString(R.string.version), "2.5.4"));
        }

        aboutLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), NavigationStyler.statusColorRes));
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The fragment is replaced without adding a back-stack entry, so Back does not
                // return to this screen.
                fragmentTransaction.replace(R.id.fragment_container, new ArQualityFragment());
                fragmentTransaction.commit();
            }
        });

        return inflatedView;
    }


}
