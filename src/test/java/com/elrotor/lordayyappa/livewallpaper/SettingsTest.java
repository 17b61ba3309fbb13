/*
 * Tests the settings screen: each of the three toggles flips its boolean in the package-named
 * preference file and swaps its on and off image. The interval test picks a value from the dialog,
 * checks the stored milliseconds and the label, then opens a new instance to see the label read
 * back from the stored value.
 */
package com.elrotor.lordayyappa.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Returns the resource id the shown drawable was created from, using its Robolectric shadow.
     */
    private static int shownImage(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachToggleFlipsItsFlagAndImage() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        SharedPreferences prefs = settings.getSharedPreferences(settings.getPackageName(), Activity.MODE_PRIVATE);
        String[] keys = {"flowerAnimation", "glitterAnimation", "bellSound"};
        int[] ids = {R.id.floweranimation, R.id.glitterAnimation, R.id.bellsound};
        for (int i = 0; i < keys.length; i++) {
            // The key is the assertion message, so a failure names the toggle at fault.
            assertEquals(keys[i], R.drawable.on, shownImage(settings, ids[i]));
            settings.findViewById(ids[i]).performClick();
            // Read with a default of true, so false can only come from a value that was actually
            // written.
            assertEquals(keys[i], false, prefs.getBoolean(keys[i], true));
            assertEquals(keys[i], R.drawable.off, shownImage(settings, ids[i]));
            settings.findViewById(ids[i]).performClick();
            // The default is false here, so true must have been stored by the second click.
            assertEquals(keys[i], true, prefs.getBoolean(keys[i], false));
            assertEquals(keys[i], R.drawable.on, shownImage(settings, ids[i]));
        }
    }

    @Test
    public void pickedIntervalIsStoredAndShownAgainOnReopen() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // With nothing stored the label matches the 9000 ms default.
        assertEquals("9 Seconds", ((TextView) settings.findViewById(R.id.interveltimetxt)).getText().toString());

        settings.findViewById(R.id.interveltimelayout).performClick();
        // The fifth item, index 4, stores 10000 ms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);

        assertEquals(10000, settings.getSharedPreferences(settings.getPackageName(), Activity.MODE_PRIVATE).getInt("timeintervel", 0));
        assertEquals("10 Seconds", ((TextView) settings.findViewById(R.id.interveltimetxt)).getText().toString());
        Settings reopened = Robolectric.buildActivity(Settings.class).setup().get();
        // A new activity must read the stored interval back to build its label.
        assertEquals("10 Seconds", ((TextView) reopened.findViewById(R.id.interveltimetxt)).getText().toString());
    }
}
