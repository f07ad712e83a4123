/*
 * Checks page start-up and navigation under Robolectric. The first test resets BaseActivity's
 * static splash state by reflection, so the splash shows and is then removed on the main looper.
 * The second test drives reLaunch, push and goBack through the bridge and follows
 * BaseActivity.backStack as pages come and go.
 */
package com.alrara.qier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheSplashThenTheWebApp() throws Exception {
        // Static state lives on across tests in one process, so the splash flag is reset and the
        // splash handler is tied to the main looper that the test advances.
        setStatic("hadShownSplash", false);
        setStatic("splashHandler", new Handler(Looper.getMainLooper()));
        MainActivity page = Pages.launch();

        assertTrue(page.getFragmentManager().findFragmentById(R.id.frame) instanceof SplashFragment);
        assertNotNull(page.findViewById(R.id.statusBarView));
        // Advances the main looper's clock by 2.5 seconds, long enough for the delayed splash
        // removal to run.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertNull(page.getFragmentManager().findFragmentById(R.id.frame));

        assertNotNull(page.getSupportActionBar());
        // With no params extra, loadPage keeps the initial URL.
        assertEquals(Config.WEB_INITIAL_URL, shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
        assertNotNull(Pages.bridge(page));
    }

    @Test
    public void thePageNavigatesThroughTheBridge() {
        MainActivity first = Pages.launch();
        WebViewBridge bridge = Pages.bridge(first);

        // one page: reLaunch replaces it in place
        bridge.reLaunch("{\"url\":\"/web/home\"}", null);
        Intent relaunched = shadowOf(first).getNextStartedActivity();
        // With a single page, reLaunch asks only for single-top, so the same activity is meant to
        // get the intent; the test delivers it to onNewIntent by hand.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, relaunched.getFlags());
        first.onNewIntent(relaunched);
        assertEquals("https://app.example/web/home", shadowOf(first.webView).getLastLoadedUrl());

        bridge.push("{\"url\":\"/web/orders\"}", null);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class,
                shadowOf(first).getNextStartedActivity()).setup();
        assertEquals("https://app.example/web/orders", shadowOf(second.get().webView).getLastLoadedUrl());
        ActionBar actionBar = second.get().getSupportActionBar();
        // The pushed page shows the up arrow in its action bar.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(2, BaseActivity.backStack.size());

        // two pages: reLaunch starts over with a cleared stack
        Pages.bridge(second.get()).reLaunch("{\"url\":\"/web/login\"}", null);
        Intent restart = shadowOf(second.get()).getNextStartedActivity();
        MainActivity login = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // After the restart, the stack counts only the new page.
        assertEquals(1, BaseActivity.backStack.size());
        assertEquals("https://app.example/web/login", shadowOf(login.webView).getLastLoadedUrl());

        // goBack on the only page finishes it and empties the stack, while the first page is left
        // unfinished.
        Pages.bridge(login).goBack(null, null);
        assertTrue(login.isFinishing());
        assertTrue(BaseActivity.backStack.isEmpty());
        assertFalse(first.isFinishing());
    }

    /**
     * Writes a private static field of BaseActivity by reflection.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = BaseActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
