/*
 * Checks the app's loading of the app list against a local server and the database rules behind
 * it. The first test writes a tab-separated catalogue with three rows in two categories, serves
 * it, launches the splash, waits for background work and then checks the view post fields, the
 * stored rows and the home tiles with their badge. The second inserts six rows straight through
 * the database helper, runs the refresh steps and checks which rows remain and in what order.
 * @After undoes the proxy settings and the socket factory so later tests connect normally.
 */
package com.elrotor.lordayyappa.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppServer server;
    /**
     * Captured when the instance is built, before any test changes it, so stopServer can put it
     * back; JUnit builds a new instance for each test.
     */
    private final SSLSocketFactory defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    @After
    public void stopServer() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void launchPostsInstallInfoAndFillsHomeTilesFromTheServer() throws Exception {
        // Real icon files are copied so that the images the server hands out decode as bitmaps.
        for (String image : new String[] {"appicon1.png", "appicon2.png", "appicon3.png"}) {
            Files.copy(Paths.get("src/main/res/drawable", image), folder.getRoot().toPath().resolve(image));
        }
        // Columns are category, name, URL and icon, plus a fifth image only on the Temple Lamp
        // row; the final assertion checks that row's special badge, and the ringtones row must not
        // reach the stored list.
        Files.write(folder.getRoot().toPath().resolve("catalogue.tsv"), (
                "livewallpapers\tTemple Lamp\thttps://play.google.com/store/apps/details?id=com.example.lamp\tappicon1.png\tappicon3.png\n"
                + "livewallpapers\tLotus Pond\thttps://play.google.com/store/apps/details?id=com.example.lotus\tappicon2.png\n"
                + "ringtones\tMorning Prayers\thttps://play.google.com/store/apps/details?id=com.example.prayers\tappicon2.png\n").getBytes("UTF-8"));
        server = new AppServer(folder.getRoot());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.start()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getClientSocketFactory());
        Context context = RuntimeEnvironment.getApplication();

        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        CountDownLatch loaded = new CountDownLatch(1);
        // The countdown runs only after the app's earlier tasks on the serial executor, and
        // assertTrue fails the test if they take longer than 60 s.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(60, TimeUnit.SECONDS));
        // Lets the splash's delayed start fire so its next intent can be read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));

        Map<String, String> view = server.getViews().get(0);
        assertEquals("Lord Ayyappa Live Wallpaper", view.get("appname"));
        assertEquals(context.getPackageName(), view.get("packagename"));
        assertEquals("1.0", view.get("version"));
        // Expects today's date in the same yyyy-MM-dd form the app sends.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), view.get("installdate"));

        AppDatabase database = new AppDatabase(context).open();
        List<AppItem> rows = database.queryApps("APPSLIST1");
        database.close();
        Set<String> names = new HashSet<>();
        for (AppItem row : rows) {
            names.add(row.getAppName());
            // Every stored icon must decode back into a bitmap.
            assertNotNull(BitmapFactory.decodeByteArray(row.getAppIcon(), 0, row.getAppIcon().length));
        }
        // A set comparison, so the order in which rows were stored doesn't matter.
        assertEquals(Set.of("Temple Lamp", "Lotus Pond"), names);

        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        String first = ((TextView) home.findViewById(R.id.app1name)).getText().toString();
        String second = ((TextView) home.findViewById(R.id.app2name)).getText().toString();
        // Tile order isn't fixed, so the two tile names are compared as a set.
        assertEquals(names, Set.of(first, second));
        // Picks the badge view of whichever tile shows Temple Lamp.
        BitmapDrawable badge = (BitmapDrawable) ((ImageView) home.findViewById(first.equals("Temple Lamp") ? R.id.special1 : R.id.special2)).getDrawable();
        // Reads the centre pixel with alpha masked off.
        assertEquals(0x1565C0, badge.getBitmap().getPixel(48, 48) & 0xFFFFFF);
    }

    @Test
    public void refreshKeepsSpecialRowsAndTheFourNewestOthers() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes through the helper directly, bypassing AppDatabase, so each row's date can be set
        // exactly.
        SQLiteDatabase rows = new AppDbHelper(context).getWritableDatabase();
        for (int i = 1; i <= 6; i++) {
            ContentValues row = new ContentValues();
            row.put("appname", "app" + i);
            row.put("appurl", "https://play.google.com/store/apps/details?id=com.example.app" + i);
            // The day part rises with i, so app6 has the newest date and app1 the oldest; single
            // digits keep the string order equal to time order.
            row.put("date", "2020-01-0" + i + " 10:00:00");
            if (i == 1) {
                // Only app1 gets a special icon.
                row.put("specialicon", new byte[] {1});
            }
            rows.insert("APPSLIST1", null, row);
        }
        rows.close();

        AppDatabase database = new AppDatabase(context).open();
        // Runs the two refresh steps in this order before reading the table back.
        database.updateDates();
        database.pruneOldRows();
        List<AppItem> kept = database.queryApps("APPSLIST1");
        database.close();

        // With one special row, four rows survive in all: the special row first although it is the
        // oldest, then the others newest first, so app2 and app3 are dropped.
        assertEquals(4, kept.size());
        assertEquals("app1", kept.get(0).getAppName());
        assertEquals("app6", kept.get(1).getAppName());
        assertEquals("app5", kept.get(2).getAppName());
        assertEquals("app4", kept.get(3).getAppName());
    }
}
