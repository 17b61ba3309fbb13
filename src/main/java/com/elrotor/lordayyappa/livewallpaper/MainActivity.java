/*
 * Home screen of the app. onCreate sizes the buttons and tiles from the display metrics and starts
 * an ad load. It also wires clicks that open the live wallpaper picker, the Settings screen, a
 * store rating page, a share chooser or one of four app tiles. onResume refills the four tiles
 * from the local app table each time the screen returns, and the tile clicks read appList at click
 * time, so they follow the latest query. onCreate must run first because it stores the static
 * screen size and the preferences that the layout math and onBackPressed read. The ad view is
 * paused, resumed and destroyed along with the activity.
 */
package com.elrotor.lordayyappa.livewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class MainActivity extends Activity {
    /**
     * Display size in pixels, written in onCreate. Being public static, they read zero before the
     * first onCreate and keep the last measured values after it.
     */
    public static int screenWidth, screenHeight;
    /**
     * Preference file named after the package; Settings opens the same file in the same mode, so
     * both screens see the same keys. Null until onCreate assigns it.
     */
    public static SharedPreferences preferences;
    private AdView adView;
    private ImageView setWallpaperButton, settingsButton, special1Image, app1Icon;
    private ImageView special2Image, special3Image, special4Image, app2Icon, app3Icon, app4Icon, shareButton, rateButton;
    private RelativeLayout.LayoutParams setWallpaperParams, settingsParams, shareParams, rateParams, appIconParams, specialParams;
    /**
     * Each animation is one instance given to four views, so those views pulse or blink in step.
     */
    private Animation scaleAnimation;
    private Animation alphaAnimation;
    private TextView app1Name, app2Name, app3Name, app4Name;
    private LinearLayout app1Layout, app2Layout, app3Layout, app4Layout;
    /**
     * Rows from the app table loaded in onResume, null before the first load. While it is null or
     * shorter than a tile's position, that tile falls back to its string resource URL.
     */
    private List<AppItem> appList;
    private AppDatabase appDatabase;

    /**
     * Builds a new dialog on each call. "Rate it" opens the store page for this package and leaves
     * the activity open, while "Not Now" finishes the activity.
     */
    private void showRatingDialog() {
        dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        dialogBuilder.setTitle("Rating");
        dialogBuilder.setMessage("If you like this app, please give rating. It helps to improve app with more options and more user friendly.");
        dialogBuilder.setNegativeButton("Rate it", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market scheme needs a store app to handle it; with none installed,
                // startActivity throws, and the dialog just closes.
                try {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(rateIntent);
                } catch (Exception e) {

                }
            }
        });
        dialogBuilder.setPositiveButton("Not Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing here is what closes the screen, since onBackPressed skipped super on
                // this path.
                finish();
            }
        });

        dialogBuilder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Periodically asks for a rating instead of leaving.
        if (preferences.getInt("count", 9) > 9) {
            SharedPreferences.Editor ed = preferences.edit();
            ed.putInt("count", 1);
            ed.commit();
            showRatingDialog();
        } else {
            SharedPreferences.Editor ed = preferences.edit();
            // Reads the count again with the same default and commits the value plus one
            // synchronously, before super closes the activity.
            ed.putInt("count", preferences.getInt("count", 9) + 1);
            ed.commit();
            super.onBackPressed();
        }
    }

    private AlertDialog.Builder dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
            // The ads SDK is initialised with the app id from resources before this screen's first
            // ad request.
            MobileAds.initialize(this, getResources().getString(R.string.app_id));
            adView = findViewById(R.id.adView);
            // Settings builds an identical request with the same keyword.
            AdRequest adRequest = new AdRequest.Builder().addKeyword("android_studio:ad_template").build();
            adView.loadAd(adRequest);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            // Pixel size of the default display. Every size below is a fraction of these two
            // values, truncated to int by the casts.
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;
            screenHeight = displaymetrics.heightPixels;
            preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

            // Shrinks to 75% around the view centre over 2.5 s, then REVERSE grows it back,
            // forever, giving a 5 s pulse.
            scaleAnimation = new ScaleAnimation(1, 0.75f, 1, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(2500);
            scaleAnimation.setInterpolator(new LinearInterpolator());
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            // Fades to 25% opacity in 100 ms and back in a loop, a 200 ms cycle, so the special
            // badges blink five times a second.
            alphaAnimation = new AlphaAnimation(1.0f, 0.25f);
            alphaAnimation.setDuration(100);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);

            //Wallpaper Setting Button
            setWallpaperButton = findViewById(R.id.setwallButton);
            settingsButton = findViewById(R.id.settingsButton);
            rateButton = findViewById(R.id.rateitbutton);
            shareButton = findViewById(R.id.sharebutton);

            // A square one twelfth of the height, e.g. 1920 / 12 = 160 px, pinned to the top left
            // corner.
            rateParams = new RelativeLayout.LayoutParams((int) (MainActivity.screenHeight / 12.0), (int) (MainActivity.screenHeight / 12.0));
            rateParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rateButton.setLayoutParams(rateParams);

            // Same square size, pinned to the top right.
            shareParams = new RelativeLayout.LayoutParams((int) (MainActivity.screenHeight / 12.0), (int) (MainActivity.screenHeight / 12.0));
            shareParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            shareButton.setLayoutParams(shareParams);


            // Integer division: 1920 / 28 gives a 68 px gap above each wide button.
            int margin = MainActivity.screenHeight / 28;
            // On a 1080 x 1920 screen this gives 864 x 202 px. It sits below the rate button, so
            // it starts under the top row of icons.
            setWallpaperParams = new RelativeLayout.LayoutParams((int) (MainActivity.screenWidth / 1.25), (int) (MainActivity.screenHeight / 9.5));
            setWallpaperParams.addRule(RelativeLayout.BELOW, R.id.rateitbutton);
            setWallpaperParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            setWallpaperParams.setMargins(0, margin, 0, 0);
            setWallpaperButton.setLayoutParams(setWallpaperParams);

            settingsParams = new RelativeLayout.LayoutParams((int) (MainActivity.screenWidth / 1.25), (int) (MainActivity.screenHeight / 9.5));
            // Chained below the wallpaper button by that view's layout id, so the two buttons
            // stack with the same gap.
            settingsParams.addRule(RelativeLayout.BELOW, setWallpaperButton.getId());
            settingsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            settingsParams.setMargins(0, margin, 0, 0);
            settingsButton.setLayoutParams(settingsParams);

            setWallpaperButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent;
                        // From API 16 the intent opens a preview of this app's LiveWallpaper
                        // service directly. Older systems only offer the generic chooser, so a
                        // toast tells the user which entry to pick.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                    new ComponentName(MainActivity.this, LiveWallpaper.class));
                        } else {
                            Toast.makeText(getBaseContext(), "Select " + getResources().getString(R.string.app_name) + " from this list.",
                                    Toast.LENGTH_LONG).show();
                            intent = new Intent();
                            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                        }
                        // Inside the try, a device with no handler for the intent throws
                        // ActivityNotFoundException, and the screen stays as it was.
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(MainActivity.this, Settings.class));
                    } catch (Exception e) {

                    }
                }
            });
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(rateIntent);
                    } catch (Exception e) {

                    }
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Shares the store link as plain text with the app name as subject;
                        // createChooser shows the picker even when a default app is set.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        // Marks the share target to be cleared from this task when the task is
                        // reset from the launcher.
                        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    } catch (Exception e) {

                    }
                }
            });
            special1Image = findViewById(R.id.special1);
            special2Image = findViewById(R.id.special2);
            special3Image = findViewById(R.id.special3);
            special4Image = findViewById(R.id.special4);

            // One params instance, about a tenth of the width (1080 / 9.9 gives 109 px), shared by
            // all four badges, so changing it later resizes every one.
            specialParams = new RelativeLayout.LayoutParams((int) (MainActivity.screenWidth / 9.9), (int) (MainActivity.screenWidth / 9.9));
            special1Image.setLayoutParams(specialParams);
            special2Image.setLayoutParams(specialParams);
            special3Image.setLayoutParams(specialParams);
            special4Image.setLayoutParams(specialParams);

            special1Image.setAnimation(alphaAnimation);
            special2Image.setAnimation(alphaAnimation);
            special3Image.setAnimation(alphaAnimation);
            special4Image.setAnimation(alphaAnimation);

            app1Layout = findViewById(R.id.app1);
            app2Layout = findViewById(R.id.app2);
            app3Layout = findViewById(R.id.app3);
            app4Layout = findViewById(R.id.app4);

            app1Icon = findViewById(R.id.app1icon);
            app2Icon = findViewById(R.id.app2icon);
            app3Icon = findViewById(R.id.app3icon);
            app4Icon = findViewById(R.id.app4icon);

            app1Icon.setAnimation(scaleAnimation);
            app2Icon.setAnimation(scaleAnimation);
            app3Icon.setAnimation(scaleAnimation);
            app4Icon.setAnimation(scaleAnimation);

            // A square of height / 6.3, e.g. 1920 / 6.3 = 304 px, centred in each tile; again one
            // instance shared by four icons.
            appIconParams = new RelativeLayout.LayoutParams((int) (MainActivity.screenHeight / 6.3), (int) (MainActivity.screenHeight / 6.3));
            appIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            app1Icon.setLayoutParams(appIconParams);
            app2Icon.setLayoutParams(appIconParams);
            app3Icon.setLayoutParams(appIconParams);
            app4Icon.setLayoutParams(appIconParams);

            app1Name = findViewById(R.id.app1name);
            app2Name = findViewById(R.id.app2name);
            app3Name = findViewById(R.id.app3name);
            app4Name = findViewById(R.id.app4name);

            // Tile n opens row n-1 of appList when the list holds at least n rows, otherwise its
            // appNurl string resource. The list is read at click time, so it reflects the last
            // onResume.
            app1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (appList != null && appList.size() >= 1)
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(0).getAppUrl())));
                        else
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app1url))));
                    } catch (Exception e) {

                    }
                }
            });
            app2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (appList != null && appList.size() >= 2)
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(1).getAppUrl())));
                        else
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app2url))));
                    } catch (Exception e) {

                    }
                }
            });
            app3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (appList != null && appList.size() >= 3)
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(2).getAppUrl())));
                        else
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app3url))));
                    } catch (Exception e) {

                    }
                }
            });
            app4Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (appList != null && appList.size() >= 4)
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(3).getAppUrl())));
                        else
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app4url))));
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
            // An exception anywhere above stops the rest of the setup, leaving later views unsized
            // or without listeners; only the message is logged.
            Log.e("error", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onDestroy() {
        try {
            // adView stays null if onCreate threw before finding it, so each ad lifecycle call
            // checks for null.
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // A new helper on each resume is opened, queried and closed here, so no connection is
            // held while the screen is away.
            appDatabase = new AppDatabase(this);
            appDatabase.open();
            // List order decides the tiles: rows 0 to 3 fill tiles 1 to 4, and rows past the
            // fourth are not shown.
            appList = appDatabase.queryApps("APPSLIST1");
            appDatabase.close();
            if (appList != null && appList.size() >= 1) {
                if (appList.size() >= 1) {
                    // decodeByteArray returns null for bytes that are not an image, and setting a
                    // null bitmap leaves the icon empty.
                    app1Icon.setImageBitmap(BitmapFactory.decodeByteArray(appList.get(0).getAppIcon(), 0, appList.get(0).getAppIcon().length));
                    app1Name.setText(appList.get(0).getAppName());
                    // A badge is replaced only when its row has a special icon; otherwise it keeps
                    // the image it already shows.
                    if (appList.get(0).getSpecialIcon() != null)
                        special1Image.setImageBitmap(BitmapFactory.decodeByteArray(appList.get(0).getSpecialIcon(), 0, appList.get(0).getSpecialIcon().length));
                }
                if (appList.size() >= 2) {
                    app2Icon.setImageBitmap(BitmapFactory.decodeByteArray(appList.get(1).getAppIcon(), 0, appList.get(1).getAppIcon().length));
                    app2Name.setText(appList.get(1).getAppName());
                    if (appList.get(1).getSpecialIcon() != null)
                        special2Image.setImageBitmap(BitmapFactory.decodeByteArray(appList.get(1).getSpecialIcon(), 0, appList.get(1).getSpecialIcon().length));
                }
                if (appList.size() >= 3) {
                    app3Icon.setImageBitmap(BitmapFactory.decodeByteArray(appList.get(2).getAppIcon(), 0, appList.get(2).getAppIcon().length));
                    app3Name.setText(appList.get(2).getAppName());
                    if (appList.get(2).getSpecialIcon() != null)
                        special3Image.setImageBitmap(BitmapFactory.decodeByteArray(appList.get(2).getSpecialIcon(), 0, appList.get(2).getSpecialIcon().length));
                }
                if (appList.size() >= 4) {
                    app4Icon.setImageBitmap(BitmapFactory.decodeByteArray(appList.get(3).getAppIcon(), 0, appList.get(3).getAppIcon().length));
                    app4Name.setText(appList.get(3).getAppName());
                    if (appList.get(3).getSpecialIcon() != null)
                        special4Image.setImageBitmap(BitmapFactory.decodeByteArray(appList.get(3).getSpecialIcon(), 0, appList.get(3).getSpecialIcon().length));
                }
            }
            // The ad resume sits in the same try, so an exception while filling the tiles also
            // skips it.
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            Log.e("rk", String.valueOf(e.getMessage()));
        }
        super.onResume();
    }
}
