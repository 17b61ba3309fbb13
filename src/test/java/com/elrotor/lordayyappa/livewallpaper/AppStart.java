/*
 * Builds the sample server over the stubs folder and routes the app's HTTPS traffic to it through
 * proxy properties and the server's client socket factory. It then launches the activity named by
 * the launch intent, waits for queued background work, advances the main looper so the splash
 * starts its next screen, and builds that screen. It asserts nothing: it prints the view posts the
 * server received, the four tile names and whether each button is shown.
 */
package com.elrotor.lordayyappa.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import appserver.AppServer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here, Robolectric, with the app server stand-in on this machine:
 * mvn test -Dtest=AppStart. It only plays the host's part and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AppServer server = new AppServer(new File("stubs/appserver/sample"));
        // The proxy properties send the app's HTTPS connections to the server's local port, and
        // the socket factory set next is what those connections use.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.start()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getClientSocketFactory());
        Context context = RuntimeEnvironment.getApplication();

        // The launcher activity is taken from the manifest instead of being named here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        CountDownLatch loaded = new CountDownLatch(1);
        // AsyncTask's serial executor runs tasks one at a time in order, so this countdown runs
        // only after the app's earlier queued tasks have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        // The result of await is ignored, so output is printed even after a 60 s timeout.
        loaded.await(60, TimeUnit.SECONDS);
        // 999 ms is enough for the splash's delayed start, which WelcomeActivityTest shows fires
        // between 900 and 999 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        // The server is stopped before printing; the views it recorded are still read afterwards.
        server.stop();

        System.out.println("Server received view posts: " + server.getViews());
        System.out.println("Home screen (" + home.getClass().getSimpleName() + ")");
        int[] names = {R.id.app1name, R.id.app2name, R.id.app3name, R.id.app4name};
        for (int i = 0; i < names.length; i++) {
            System.out.println("  tile " + (i + 1) + ": " + ((TextView) home.findViewById(names[i])).getText());
        }
        for (int id : new int[] {R.id.setwallButton, R.id.settingsButton, R.id.rateitbutton, R.id.sharebutton}) {
            // isShown also requires every parent view to be visible.
            System.out.println("  button: " + home.getResources().getResourceEntryName(id) + (home.findViewById(id).isShown() ? " (shown)" : " (hidden)"));
        }
    }
}
