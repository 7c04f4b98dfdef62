package com.ralmetec.pro.qualisp;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

/**
 * The screen tests' app: started as StartAppTest starts it, past the first-run tutorial, and
 * paused after each test so that no retry timer outlives it.
 */
public abstract class RunningApp {
    protected ActivityController<MainActivity> controller;

    @After
    public void pause() {
        // Null only if a test never started the app.
        if (controller != null)
            controller.pause();
    }

    /**
     * The first-run prompts are tapped away, so each test begins on the main screen.
     */
    protected MainActivity start() {
        controller = StartAppTest.start();
        StartAppTest.tapThroughPrompts(controller.get());
        return controller.get();
    }
}
