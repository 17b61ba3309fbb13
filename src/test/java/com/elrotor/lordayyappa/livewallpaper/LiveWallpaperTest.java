/*
 * Drives a wallpaper engine by hand the way the system would: create, surface created, surface
 * changed to 90×160, then shown. The holder is a proxy whose lockCanvas returns a canvas over a
 * plain bitmap, so each drawn frame can be read back pixel by pixel. The test checks the centre
 * colour of each picture, a picture change after one interval, that turning the animations on
 * alters the frame, and that a touch rings the bell only while bellSound is on.
 */
package com.elrotor.lordayyappa.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

    /**
     * The expected centre colour for each picture, indexed by AppGlobals.counter in the same order
     * as the wallpaper's pictures.
     */
    private static final int[] PICTURE_COLOURS = {0xFF9933, 0x283593, 0x880E4F};

    @Test
    public void showsChangesAndDecoratesThePictureAndRingsTheBellOnTouch() {
        LiveWallpaper service = Robolectric.setupService(LiveWallpaper.class);
        SharedPreferences prefs = service.getSharedPreferences(service.getPackageName(), Context.MODE_PRIVATE);
        // A 1000 ms interval lets a single 1000 ms idle trigger one picture change, and with both
        // animations off the centre pixel is the bare picture; commit writes at once, before the
        // engine reads them.
        prefs.edit().putBoolean("flowerAnimation", false).putBoolean("glitterAnimation", false).putInt("timeintervel", 1000).commit();
        LiveWallpaper.WallpaperEngine engine = (LiveWallpaper.WallpaperEngine) service.onCreateEngine();
        // The system's part: a surface whose canvas draws into a bitmap.
        Bitmap surface = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        // The handler answers lockCanvas with a new canvas over the bitmap and every other call
        // with null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(surface) : null);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        // Matches the bitmap's size, so the picture is fitted to exactly what is read back.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 90, 160);
        // Reads the preferences and draws the first frame synchronously, so the pixel can be
        // checked at once.
        engine.onVisibilityChanged(true);

        int first = surface.getPixel(45, 80) & 0xFFFFFF;
        assertEquals(PICTURE_COLOURS[AppGlobals.counter], first);
        // Running the looper for 1000 ms fires pictureRunner once along with the queued frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(PICTURE_COLOURS[AppGlobals.counter], surface.getPixel(45, 80) & 0xFFFFFF);
        // Also requires consecutive pictures to differ in their centre colour.
        assertNotEquals(first, surface.getPixel(45, 80) & 0xFFFFFF);

        // A copy of a frame drawn without any sprites.
        Bitmap plain = surface.copy(Bitmap.Config.ARGB_8888, false);
        prefs.edit().putBoolean("flowerAnimation", true).putBoolean("glitterAnimation", true).commit();
        // Hiding and showing again makes the engine reread the preferences, and the show draws a
        // frame with sprites straight away.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        assertFalse(plain.sameAs(surface));

        // Reaches the package-private pool through the Robolectric shadow, which records what was
        // played.
        ShadowSoundPool pool = shadowOf(engine.soundPool);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(pool.wasResourcePlayed(R.raw.bell));
        // Clears the record so the next check sees only plays made after bellSound is off.
        pool.clearPlayed();
        prefs.edit().putBoolean("bellSound", false).commit();
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(pool.wasResourcePlayed(R.raw.bell));
        // Releases the sound pool and stops both loops.
        engine.onDestroy();
    }
}
