/*
 * Shows a web page in a WebView with JavaScript enabled and sets the action bar title. When a page
 * finishes loading, it hides the loading label. It then runs a script that hides the element with
 * id table-sparkline and any col-xs-12 element whose id is banner.
 */
package airquality;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralmetec.pro.qualisp.MainActivity;
import com.ralmetec.pro.qualisp.R;

//Este fragmento apresenta o mapa para o usuario
public class MapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        Activity activity = getActivity();
        if(activity != null) {
            ((MainActivity) activity).getSupportActionBar().setTitle(getString(R.string.titulo_fragment_map));
        }

        final WebView webView= rootView.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // Needed so that the javascript: URL loaded in onPageFinished can run.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs on the UI thread and hides the loading text after each finished load.
                activity.runOnUiThread(new Runnable()
                { @Override public void run()
                { rootView.findViewById(R.id.txt_loading).setVisibility(View.GONE); } });

                String banner = "javascript:(function() { document.getElementById('table-sparkline').style.display='none'; "
                + "elems = document.getElementsByClassName('col-xs-12');"
                + "for(var i = 0; i != elems.length; ++i){"
                + "if(elems[i].id == 'banner'){elems[i].style.display = 'none';}}})()";

                webView.loadUrl(banner);
            }
        });

        webView.loadUrl(StringDecoder.decode(new String(new byte[]{})));

        return rootView;
    }
}
