/*
 * Tests the home screen's behaviour in Robolectric by clicking its views and reading the intents
 * it starts. Without stored rows the four tiles keep their default text and open their fallback
 * URLs; a stored row fills the first tile, its icon and badge. The buttons must open the live
 * wallpaper picker preset to LiveWallpaper, the settings screen, the store page and a share
 * chooser. The back-press tests check that a count kept in MainActivity.preferences decides
 * between closing at once and showing a rating dialog.
 */
package com.elrotor.lordayyappa.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Parallel arrays: tile i falls back to the URL string at the same index.
     */
    private static final int[] TILES = {R.id.app1, R.id.app2, R.id.app3, R.id.app4};
    private static final int[] FALLBACKS = {R.string.app1url, R.string.app2url, R.string.app3url, R.string.app4url};

    /**
     * Clicks the view and returns the URL of the VIEW intent it started; getNextStartedActivity
     * consumes that intent, so each click is read once.
     */
    private static String clickedUrl(MainActivity home, int id) {
        home.findViewById(id).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }

    /**
     * Returns the RGB of the centre pixel; the cast fails if the view doesn't hold a
     * BitmapDrawable.
     */
    private static int centreColour(MainActivity home, int id) {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) home.findViewById(id)).getDrawable();
        return shown.getBitmap().getPixel(shown.getBitmap().getWidth() / 2, shown.getBitmap().getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void withoutRowsTilesKeepDefaultsAndOpenFallbackUrls() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Nothing may be logged under the "error" tag when the table is empty.
        assertTrue(ShadowLog.getLogsForTag("error").isEmpty());
        assertEquals("Live Wallpapers", ((TextView) home.findViewById(R.id.app1name)).getText().toString());
        for (int i = 0; i < TILES.length; i++) {
            assertEquals(home.getString(FALLBACKS[i]), clickedUrl(home, TILES[i]));
        }
    }

    @Test
    public void storedRowFillsFirstTileAndOpensItsUrl() throws Exception {
        // An activity that is built but not set up serves only as the context, so the row is in
        // place before the home screen's onCreate reads it.
        AppDatabase database = new AppDatabase(Robolectric.buildActivity(MainActivity.class).get()).open();
        // Arguments are table, name, URL, icon bytes and special badge bytes.
        database.insertApp("APPSLIST1", "Temple Lamp", "https://play.google.com/store/apps/details?id=com.example.templelamp",
                Files.readAllBytes(Paths.get("stubs/appserver/sample/lamp.png")), Files.readAllBytes(Paths.get("stubs/appserver/sample/new.png")));
        database.close();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Temple Lamp", ((TextView) home.findViewById(R.id.app1name)).getText().toString());
        assertEquals(0x00838F, centreColour(home, R.id.app1icon));
        // The badge comes from the second image passed to insertApp.
        assertEquals(0xFFD600, centreColour(home, R.id.special1));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.templelamp", clickedUrl(home, R.id.app1));
        // Only one row is stored, so the second tile still opens its fallback URL.
        assertEquals(home.getString(R.string.app2url), clickedUrl(home, R.id.app2));
    }

    @Test
    public void buttonsOpenWallpaperPickerSettingsStoreAndShare() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        home.findViewById(R.id.setwallButton).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // The picker intent must preselect this app's wallpaper service.
        assertEquals(new ComponentName(home, LiveWallpaper.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        home.findViewById(R.id.settingsButton).performClick();
        assertEquals(Settings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.rateitbutton).performClick();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.sharebutton).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and carries the store link as its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void firstBackPressLeavesSecondAsksForRatingAndNotNowCloses() {
        // With a fresh count the first back press finishes straight away with no dialog.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // The count is kept in preferences across activity instances, so this second press shows
        // the rating dialog instead of finishing.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.onBackPressed();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        assertFalse(second.isFinishing());

        // Idling the main looper lets the click's work run before finishing is checked.
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void rateItWithoutAStoreAppKeepsTheAppRunning() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting the count directly makes the first back press show the dialog.
        MainActivity.preferences.edit().putInt("count", 10).commit();
        home.onBackPressed();
        // checkActivities(true) makes startActivity throw when no activity matches the intent, as
        // when no store app is installed.
        shadowOf(home.getApplication()).checkActivities(true);

        // The negative button tries to open the store; with nothing to handle it the activity must
        // keep running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
    }
}
