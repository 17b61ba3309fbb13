/*
 * Runs an Android live wallpaper engine that draws one resource picture scaled to fit the surface,
 * optionally with falling flower sprites and pulsing glitter sprites on top, and redraws it every
 * FRAME_DELAY ms while the wallpaper is visible. Two Handler runnables drive it: drawRunner paints
 * one frame and drawFrame reposts it, and pictureRunner advances the shared AppGlobals.counter and
 * reloads the picture every timeInterval ms. The surface callbacks store the holder and size,
 * which loadPicture and sprite placement need before anything can be drawn. Each visibility change
 * rereads the preferences and starts or stops both loops, and a touch down can ring a bell.
 */
package com.elrotor.lordayyappa.livewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

/**
 * The live wallpaper: a picture of the deity, changed every "timeintervel" ms, with falling flowers,
 * glitter and a bell on touch, each switched in Settings through the package-named preference file.
 */
public class LiveWallpaper extends WallpaperService {

    /**
     * AppGlobals.counter indexes this array and wraps modulo its length, so adding an entry
     * lengthens the rotation.
     */
    private static final int[] PICTURES = {R.drawable.picture1, R.drawable.picture2, R.drawable.picture3};
    /**
     * Each frame is posted 40 ms after the previous one finishes drawing, so the real rate is a
     * little under 25 frames a second.
     */
    private static final int FRAME_DELAY = 40;

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    class WallpaperEngine extends Engine {

        /**
         * new Handler() binds to the Looper of the thread that builds the engine, so both
         * runnables run on that thread.
         */
        private final Handler handler = new Handler();
        /**
         * A single frame step: drawFrame itself reposts this runnable while visible, which is what
         * makes it a loop.
         */
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        /**
         * Reschedules itself, and the index lives in AppGlobals, so a new engine carries on from
         * the last picture shown; with three pictures a counter of 2 becomes (2 + 1) % 3 = 0.
         */
        private final Runnable pictureRunner = new Runnable() {
            @Override
            public void run() {
                AppGlobals.counter = (AppGlobals.counter + 1) % PICTURES.length;
                loadPicture();
                // Uses timeInterval as last read from the preferences when the wallpaper became
                // visible.
                handler.postDelayed(this, timeInterval);
            }
        };
        private final Random random = new Random();
        /**
         * FILTER_BITMAP_FLAG smooths the scaled and rotated sprites and the picture.
         */
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        /**
         * Holds the scaled picture and its top-left corner; drawFrame draws nothing until
         * loadPicture has set its bitmap with a known surface size.
         */
        private final ImageSlot imageSlot = new ImageSlot();
        private final BitmapSprite[] flowers = new BitmapSprite[12];
        private final BitmapSprite[] glitters = new BitmapSprite[24];
        /**
         * Not private, so LiveWallpaperTest can reach the pool through its shadow.
         */
        SoundPool soundPool;
        private int bellId;
        private SharedPreferences prefs;
        private boolean flowerAnimation = true, glitterAnimation = true, bellSound = true;
        /**
         * Same 9000 ms as the fallback used when the preference is read.
         */
        private int timeInterval = 9000;
        /**
         * Kept from the surface callbacks, with a visibility flag of its own, rather than asked of
         * the engine.
         */
        private SurfaceHolder holder;
        private boolean visible;
        /**
         * Both stay 0 until onSurfaceChanged, and loadPicture skips scaling while either is 0.
         */
        private int width, height;

        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this the engine receives no onTouchEvent calls and the bell never rings.
            setTouchEventsEnabled(true);
            // The same package-named preference file that SettingsTest checks the toggles and
            // interval in.
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // At most one stream plays at a time, on the music stream.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            // The returned id is what onTouchEvent passes to play.
            bellId = soundPool.load(LiveWallpaper.this, R.raw.bell, 1);
            // One bitmap of each kind is decoded and shared by all sprites of that kind; only
            // position, scale and angle differ per sprite.
            Bitmap flower = BitmapFactory.decodeResource(getResources(), R.drawable.flower);
            Bitmap glitter = BitmapFactory.decodeResource(getResources(), R.drawable.glitter);
            // Sprites get their places later, in onSurfaceChanged, once the surface size is known.
            for (int i = 0; i < flowers.length; i++) {
                flowers[i] = newSprite(flower);
            }
            for (int i = 0; i < glitters.length; i++) {
                glitters[i] = newSprite(glitter);
            }
        }

        @Override
        public void onDestroy() {
            // Marks the engine hidden and removes both runnables before the pool is released, so
            // no loop keeps running after destroy.
            onVisibilityChanged(false);
            soundPool.release();
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // drawFrame checks this flag at its end; once false, the frame loop stops reposting.
            this.visible = visible;
            // Removing first keeps repeated show calls from stacking several picture timers; the
            // interval restarts from each show.
            handler.removeCallbacks(pictureRunner);
            if (visible) {
                // Read again on every show, so changes made in Settings apply.
                flowerAnimation = prefs.getBoolean("flowerAnimation", true);
                glitterAnimation = prefs.getBoolean("glitterAnimation", true);
                bellSound = prefs.getBoolean("bellSound", true);
                timeInterval = prefs.getInt("timeintervel", 9000);
                // The first picture change comes a full interval after the wallpaper is shown.
                handler.postDelayed(pictureRunner, timeInterval);
                // Draws the first frame at once and starts the loop, since drawFrame reposts
                // itself.
                drawFrame();
            } else {
                // pictureRunner was already removed above; this stops the frame loop as well.
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // drawFrame locks its canvas through this saved holder; it stays null until a surface
            // exists.
            this.holder = holder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.holder = holder;
            this.width = width;
            this.height = height;
            // Decodes the current picture again and refits it to the new size.
            loadPicture();
            for (BitmapSprite flower : flowers) {
                // Spreads flowers over the full height at first instead of starting all above the
                // top; Math.max(1, …) keeps nextInt from throwing when the height is 0.
                restartFlower(flower, random.nextInt(Math.max(1, height)));
            }
            for (BitmapSprite glitter : glitters) {
                // A random start angle of 0 to 179 puts each glitter at a different point of its
                // pulse so they don't grow in step.
                moveGlitter(glitter);
                glitter.setAngle(random.nextInt(180));
            }
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops both loops so no queued frame runs after the surface is gone.
            onVisibilityChanged(false);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only the first finger down rings; moves and lifts are ignored. Play uses full volume
            // on both channels, priority 0, no loop and normal rate.
            if (bellSound && event.getAction() == MotionEvent.ACTION_DOWN) {
                soundPool.play(bellId, 1, 1, 0, 0, 1);
            }
            super.onTouchEvent(event);
        }

        private BitmapSprite newSprite(Bitmap bitmap) {
            BitmapSprite sprite = new BitmapSprite();
            sprite.setBitmap(bitmap);
            // Stores the unscaled size; drawSprite centres the bitmap on this size and scales
            // around that centre.
            sprite.setWidth(bitmap.getWidth());
            sprite.setHeight(bitmap.getHeight());
            return sprite;
        }

        /** Decodes picture number AppGlobals.counter and fits it, centred, in the surface. */
        private void loadPicture() {
            // The modulo keeps any counter value in range; the bitmap is decoded even when the
            // size is still unknown, so AppGlobals.appBitmap is always set.
            AppGlobals.appBitmap = BitmapFactory.decodeResource(getResources(), PICTURES[AppGlobals.counter % PICTURES.length]);
            if (width == 0 || height == 0) {
                return;
            }
            // Fit-inside scale: a 90×160 surface and a 600×800 picture give min(0.15, 0.2) = 0.15,
            // so the picture becomes 90×120 and is placed at y = 20, leaving black bands above and
            // below.
            float scale = Math.min((float) width / AppGlobals.appBitmap.getWidth(), (float) height / AppGlobals.appBitmap.getHeight());
            imageSlot.setWidth(Math.round(AppGlobals.appBitmap.getWidth() * scale));
            imageSlot.setHeight(Math.round(AppGlobals.appBitmap.getHeight() * scale));
            imageSlot.setX((width - imageSlot.getWidth()) / 2f);
            imageSlot.setY((height - imageSlot.getHeight()) / 2f);
            // The scaled copy is kept so frames draw it without rescaling each time.
            imageSlot.setBitmap(Bitmap.createScaledBitmap(AppGlobals.appBitmap, imageSlot.getWidth(), imageSlot.getHeight(), true));
        }

        /** Puts a flower back above the top edge at a new place, size and angle. */
        private void restartFlower(BitmapSprite flower, float y) {
            // x falls anywhere across the width; Math.max(1, …) keeps nextInt valid when the width
            // is 0.
            flower.setX(random.nextInt(Math.max(1, width)));
            flower.setY(y);
            // Scale lies in [0.5, 1.0), which also sets the fall speed in drawFrame.
            flower.setScale(0.5f + random.nextFloat() / 2);
            flower.setAngle(random.nextInt(360));
        }

        /** Moves a glitter sprite to a new place over the picture, to sparkle there from nothing. */
        private void moveGlitter(BitmapSprite glitter) {
            // Places the glitter inside the picture's rectangle, not the whole surface.
            glitter.setX(imageSlot.getX() + random.nextInt(Math.max(1, imageSlot.getWidth())));
            glitter.setY(imageSlot.getY() + random.nextInt(Math.max(1, imageSlot.getHeight())));
            // An angle of 0 gives a scale of sin 0 = 0 on the next frame, so the glitter starts
            // invisible.
            glitter.setAngle(0);
        }

        private void drawSprite(Canvas canvas, BitmapSprite sprite) {
            canvas.save();
            // The transforms apply to the bitmap in reverse order: it is drawn centred on the
            // origin, scaled, rotated, then moved so its centre sits at the sprite's x and y.
            canvas.translate(sprite.getX(), sprite.getY());
            canvas.rotate(sprite.getAngle());
            canvas.scale(sprite.getScale(), sprite.getScale());
            canvas.drawBitmap(sprite.getBitmap(), -sprite.getWidth() / 2f, -sprite.getHeight() / 2f, paint);
            canvas.restore();
        }

        private void drawFrame() {
            Canvas canvas = null;
            try {
                // holder is null before onSurfaceCreated, and lockCanvas may return null when the
                // surface can't be drawn; both skip drawing but keep the loop going.
                canvas = holder == null ? null : holder.lockCanvas();
                if (canvas != null && imageSlot.getBitmap() != null) {
                    // Black clears the old sprite positions and fills the bands around a picture
                    // that doesn't fill the surface.
                    canvas.drawColor(Color.BLACK);
                    canvas.drawBitmap(imageSlot.getBitmap(), imageSlot.getX(), imageSlot.getY(), paint);
                    if (flowerAnimation) {
                        // With height 160 and scale 0.75, a flower falls 0.75 × 160 / 150 = 0.8 px
                        // per frame.
                        for (BitmapSprite flower : flowers) {
                            // Falls faster the larger it is, and turns as it falls.
                            flower.setY(flower.getY() + flower.getScale() * height / 150f);
                            // Three degrees per frame, kept within 0 to 359.
                            flower.setAngle((flower.getAngle() + 3) % 360);
                            // y is the sprite's centre, so it is restarted only once that centre
                            // is more than one sprite height below the bottom, well out of sight;
                            // it comes back one sprite height above the top.
                            if (flower.getY() - flower.getHeight() > height) {
                                restartFlower(flower, -flower.getHeight());
                            }
                            drawSprite(canvas, flower);
                        }
                    }
                    if (glitterAnimation) {
                        for (BitmapSprite glitter : glitters) {
                            // The angle runs 0 to 180 and the sprite grows and shrinks with its sine.
                            glitter.setAngle(glitter.getAngle() + 15);
                            // With steps of 15 an angle climbs from 0 to 165 and on reaching 180
                            // the glitter moves and restarts at 0, a cycle of 12 frames; a start
                            // of 170 becomes 185 and moves on the first frame.
                            if (glitter.getAngle() >= 180) {
                                moveGlitter(glitter);
                            }
                            glitter.setScale((float) Math.sin(Math.toRadians(glitter.getAngle())));
                            drawSprite(canvas, glitter);
                        }
                    }
                }
            } finally {
                // Unlocks only a canvas that was locked, and doing it in finally posts the frame
                // even if drawing throws.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Removing before reposting keeps exactly one pending frame, even when drawFrame is
            // called directly from a callback while a frame was already queued.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                // The delay counts from the end of drawing, not from the start of the previous
                // frame.
                handler.postDelayed(drawRunner, FRAME_DELAY);
            }
        }
    }
}
