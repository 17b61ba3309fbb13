/*
 * Checks the splash screen: on start it stores today's install date and sets the app name, package
 * and version in AppGlobals, then starts MainActivity and finishes after a delay between 900 and
 * 999 ms.
 */
package com.elrotor.lordayyappa.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void splashStoresInstallInfoThenOpensHomeScreenAfterASecond() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing every network makes the splash see no connection while it runs.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();

        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // The install date is stored in MainActivity.preferences as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), MainActivity.preferences.getString("installdate", ""));
        assertEquals("Lord Ayyappa Live Wallpaper", AppGlobals.appName);
        assertEquals(context.getPackageName(), AppGlobals.packageName);
        assertEquals("1.0", AppGlobals.versionName);

        // At 900 ms nothing has started yet and the splash is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Another 99 ms brings the total to 999 ms, by which time the home screen has started and
        // the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
