package com.ralmetec.pro.qualisp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmetec.pro.qualisp.ar_quality_service.ArQualityUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import airquality.ArQualityFragment;

/**
 * The app's start, as the platform runs it: location granted, the service's binder registered,
 * MainActivity launched. Prints what is on screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    /** What the platform does before and while starting the app; shared by the other tests. */
    public static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting location before launch skips the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ArQualityUpdateService service = Robolectric.setupService(ArQualityUpdateService.class);
        // Registering the binder makes the activity's bindService connect to this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ArQualityUpdateService.class), service.onBind(null));
        // On a device the service connection arrives after the window's first frame, when the
        // toolbar already holds its menu; Robolectric delivers it at once, so the window goes first.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .create().visible().start().postCreate(null).resume();
        // Runs what the start posted, such as the service connection.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void startShowsAirQualityScreen() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        tapThroughPrompts(activity);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        printTexts(activity.getWindow().getDecorView());

        View decor = activity.getWindow().getDecorView();
        // The qualifiers give 360×640 dp at xhdpi, twice the base density, so the bitmap is
        // 720×1280 px. NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. If target is missing,
        // FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ArQualityFragment);
        controller.pause().stop().destroy();
    }

    /** Taps each tap-target prompt away, as the user does, until none is left. */
    public static int tapThroughPrompts(Activity activity) {
        int taps = 0;
        View prompt;
        // The 10-tap cap ends the loop if a prompt never goes away. The tutorial needs 6.
        while ((prompt = findPrompt(activity.getWindow().getDecorView())) != null && taps < 10) {
            // A single ACTION_DOWN at (1, 1) dismisses the prompt.
            prompt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // Two seconds covers the dismissal and the next prompt's delayed appearance.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            taps++;
        }
        return taps;
    }

    static View findPrompt(View view) {
        // Matching on the class name's ending finds any prompt view without naming the library's
        // class.
        return findView(view, v -> v.getClass().getName().endsWith("PromptView"));
    }

    /** The first view in the tree, depth first, that is wanted. */
    public static View findView(View view, Predicate<View> wanted) {
        // The root view is tested first, so it can itself be the match.
        if (wanted.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void printTexts(View view) {
        // Only visible, non-empty texts are printed.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("Text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
