/*
 * Colours the navigation drawer header with a three-stop gradient chosen by AQI band, and tints
 * drawer items so the checked one matches that band. The static statusColorRes is shared state:
 * applyAqiGradient sets it and then calls applyNavigationTint, which reads it. Calling
 * applyNavigationTint alone therefore uses whichever band was chosen last, or colorPrimary before
 * any gradient has been applied. Both methods require the activity to contain nav_view.
 */
package airquality;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.ralmetec.pro.qualisp.MainActivity;
import com.ralmetec.pro.qualisp.R;

public class NavigationStyler {
    /**
     * Colour resource id for checked drawer items, written by applyAqiGradient.
     */
    public static int statusColorRes = R.color.colorPrimary;

    /**
     * The activity must be a MainActivity, or the cast throws ClassCastException.
     */
    public static void setPageTitle(Activity activity, String title)
    {
        ((MainActivity) activity).getSupportActionBar().setTitle(title);
    }

    public static void applyAqiGradient(Activity activity, int aqi)
    {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // The first header view must contain side_bar_layout.
        View header = navigationView.getHeaderView(0);
        LinearLayout layout = header.findViewById(R.id.side_bar_layout);


        // Green is the default for any AQI of 40 or less, negative values included.
        int[] colors = {ContextCompat.getColor(activity, R.color.green_start),
                        ContextCompat.getColor(activity, R.color.green_center),
                        ContextCompat.getColor(activity, R.color.green_end)};

        // Reset on every call so a low AQI restores the primary colour after a higher band was
        // shown earlier.
        statusColorRes = R.color.colorPrimary;

        // Bands are inclusive and contiguous: for example, 80 is yellow and 81 is orange; 95 fails
        // the first test and matches 81 to 120, so orange_center becomes the status colour; 200 is
        // red and 201 is violet.
        if (aqi >= 41 && aqi <= 80)
        {
            // Yellow
            colors = new int[] {ContextCompat.getColor(activity, R.color.yellow_start),
                    ContextCompat.getColor(activity, R.color.yellow_center),
                    ContextCompat.getColor(activity, R.color.yellow_end)};
            statusColorRes = R.color.yellow_end;
        }
        else if (aqi >= 81 && aqi <= 120)
        {
            // Orange
            colors = new int[] {ContextCompat.getColor(activity, R.color.orange_start),
                    ContextCompat.getColor(activity, R.color.orange_center),
                    ContextCompat.getColor(activity, R.color.orange_end)};
            statusColorRes = R.color.orange_center;
        }
        else if (aqi >= 121 && aqi <= 200)
        {
            // Red
            colors = new int[] {ContextCompat.getColor(activity, R.color.red_start),
                    ContextCompat.getColor(activity, R.color.red_center),
                    ContextCompat.getColor(activity, R.color.red_end)};
            statusColorRes = R.color.red_center;
        }
        else if (aqi > 200)
        {
            // Violet
            colors = new int[] {ContextCompat.getColor(activity, R.color.violet_start),
                    ContextCompat.getColor(activity, R.color.violet_center),
                    ContextCompat.getColor(activity, R.color.violet_end)};
            statusColorRes = R.color.violet_center;
        }

        // The gradient runs from top right to bottom left, with square corners and full opacity.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
        gd.setCornerRadius(0f);
        gd.setAlpha(255);
        layout.setBackground(gd);

        // Runs after statusColorRes is updated so the item tint matches the new band.
        applyNavigationTint(activity);
    }

    public static void applyNavigationTint(Activity activity) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);

        // ColorStateList uses the first state set that matches, so the empty default set must come
        // last or it would match every state.
        int[][] states = new int[][] {
            new int[] {-android.R.attr.state_checked}, // unchecked
            new int[] {android.R.attr.state_checked}, // checked
            new int[] {} // default
        };

        // Only checked items take the band colour; unchecked and default states share the normal
        // drawer colour, and the same list tints both text and icons.
        int[] colors = new int[] {
            ContextCompat.getColor(activity, R.color.drawer_navigation_items),
                ContextCompat.getColor(activity, statusColorRes),
                ContextCompat.getColor(activity, R.color.drawer_navigation_items),
        };

        ColorStateList navigationColors = new ColorStateList(states, colors);
        navigationView.setItemTextColor(navigationColors);
        navigationView.setItemIconTintList(navigationColors);
    }
}
