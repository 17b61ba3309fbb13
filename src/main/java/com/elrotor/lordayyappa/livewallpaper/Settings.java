/*
 * Settings screen with three on/off switches and a refresh interval, stored in the same
 * package-named preference file as the main screen. onCreate reads each stored value to pick the
 * on or off images and the interval label. It then wires listeners that write new values with
 * synchronous commits and update the matching view at once. The interval picker is a dialog over a
 * twelve-entry adapter, and the click handler maps each list position to a millisecond value. An
 * ad banner is loaded, then paused, resumed and destroyed with the activity.
 */
package com.elrotor.lordayyappa.livewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Settings extends Activity {

    /**
     * Image views that act as switches; each shows the on or off drawable for its boolean key.
     */
    private ImageView flowerImage, glitterImage, bellImage;
    private SharedPreferences prefs;
    /**
     * Refresh interval in milliseconds; onCreate replaces it with the stored value.
     */
    private int timeInterval = 9000;
    private LinearLayout intervalLayout;
    private TextView intervalText;
    /**
     * The builder is rebuilt on every tap of the interval row, while the adapter is built once and
     * reused by every dialog.
     */
    private AlertDialog.Builder intervalDialogBuilder;
    private ArrayAdapter<String> intervalAdapter;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in one try with an empty catch, so a failure at any step leaves the
        // later views without images or listeners and reports nothing.
        try {
            setContentView(R.layout.settings);
            adView = findViewById(R.id.adView);
            // Same keyword request as the main screen. loadAd works in the background, and the
            // banner fills in when an ad arrives.
            AdRequest adRequest = new AdRequest.Builder().addKeyword("android_studio:ad_template").build();
            adView.loadAd(adRequest);
            // Same file name and mode as in MainActivity, so its preferences field sees every key
            // written here.
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            flowerImage = findViewById(R.id.floweranimation);
            glitterImage = findViewById(R.id.glitterAnimation);
            bellImage = findViewById(R.id.bellsound);
            // The whole row takes the click, not just its label.
            intervalLayout = findViewById(R.id.interveltimelayout);
            intervalText = findViewById(R.id.interveltimetxt);
            // A missing key gives 9000. Only the twelve listed values have their own label; 9000
            // and any other stored number fall to the default branch and show "9 Seconds".
            timeInterval = prefs.getInt("timeintervel", 9000);
            // The label strings here, in the adapter and in the click handler are separate copies,
            // so renaming an option means changing all three.
            switch (timeInterval) {
                case 1000:
                    intervalText.setText("1 Second");
                    break;
                case 2000:
                    intervalText.setText("2 Seconds");
                    break;
                case 3000:
                    intervalText.setText("3 Seconds");
                    break;
                case 5000:
                    intervalText.setText("5 Seconds");
                    break;
                case 10000:
                    intervalText.setText("10 Seconds");
                    break;
                case 15000:
                    intervalText.setText("15 Seconds");
                    break;
                case 30000:
                    intervalText.setText("30 Seconds");
                    break;
                case 60000:
                    intervalText.setText("1 Minute");
                    break;
                case 120000:
                    intervalText.setText("2 Minutes");
                    break;
                case 180000:
                    intervalText.setText("3 Minutes");
                    break;
                case 300000:
                    intervalText.setText("5 Minutes");
                    break;
                case 600000:
                    intervalText.setText("10 Minutes");
                    break;
                default:
                    intervalText.setText("9 Seconds");
            }

            // Labels must keep the order of the click handler's cases, because the handler turns
            // the list position into milliseconds: position 4 is "10 Seconds" and stores 10000.
            intervalAdapter = new ArrayAdapter<String>(Settings.this, android.R.layout.select_dialog_singlechoice);
            intervalAdapter.add("1 Second");
            intervalAdapter.add("2 Seconds");
            intervalAdapter.add("3 Seconds");
            intervalAdapter.add("5 Seconds");
            intervalAdapter.add("10 Seconds");
            intervalAdapter.add("15 Seconds");
            intervalAdapter.add("30 Seconds");
            intervalAdapter.add("1 Minute");
            intervalAdapter.add("2 Minutes");
            intervalAdapter.add("3 Minutes");
            intervalAdapter.add("5 Minutes");
            intervalAdapter.add("10 Minutes");

            // A missing key counts as true, so on first launch all three switches show on.
            if (prefs.getBoolean("flowerAnimation", true))
                flowerImage.setImageResource(R.drawable.on);
            else
                flowerImage.setImageResource(R.drawable.off);
            if (prefs.getBoolean("glitterAnimation", true))
                glitterImage.setImageResource(R.drawable.on);
            else
                glitterImage.setImageResource(R.drawable.off);
            if (prefs.getBoolean("bellSound", true))
                bellImage.setImageResource(R.drawable.on);
            else
                bellImage.setImageResource(R.drawable.off);

            // Each toggle re-reads the stored value with the same true default and writes its
            // inverse, so on a fresh install the first tap stores false. The image changes only
            // after commit has written the file.
            flowerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The value is read at click time rather than taken from the image, so the
                        // switch follows whatever is stored.
                        if (prefs.getBoolean("flowerAnimation", true)) {
                            SharedPreferences.Editor dataEdit = prefs.edit();
                            dataEdit.putBoolean("flowerAnimation", false);
                            dataEdit.commit();
                            flowerImage.setImageResource(R.drawable.off);
                        } else {
                            SharedPreferences.Editor dataEdit = prefs.edit();
                            dataEdit.putBoolean("flowerAnimation", true);
                            dataEdit.commit();
                            flowerImage.setImageResource(R.drawable.on);
                        }
                    } catch (Exception e) {

                    }
                }
            });

            // Same toggle pattern for the glitter key.
            glitterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (prefs.getBoolean("glitterAnimation", true)) {
                            SharedPreferences.Editor dataEdit = prefs.edit();
                            dataEdit.putBoolean("glitterAnimation", false);
                            dataEdit.commit();
                            glitterImage.setImageResource(R.drawable.off);
                        } else {
                            SharedPreferences.Editor dataEdit = prefs.edit();
                            dataEdit.putBoolean("glitterAnimation", true);
                            dataEdit.commit();
                            glitterImage.setImageResource(R.drawable.on);
                        }
                    } catch (Exception e) {

                    }
                }
            });
            // Same toggle pattern for the bell key.
            bellImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (prefs.getBoolean("bellSound", true)) {
                            SharedPreferences.Editor dataEdit = prefs.edit();
                            dataEdit.putBoolean("bellSound", false);
                            dataEdit.commit();
                            bellImage.setImageResource(R.drawable.off);
                        } else {
                            SharedPreferences.Editor dataEdit = prefs.edit();
                            dataEdit.putBoolean("bellSound", true);
                            dataEdit.commit();
                            bellImage.setImageResource(R.drawable.on);
                        }
                    } catch (Exception e) {

                    }
                }
            });


            intervalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A new builder on each tap. The cancel button only dismisses, so the
                        // stored interval is unchanged.
                        intervalDialogBuilder = new AlertDialog.Builder(Settings.this);
                        intervalDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });

                        // Tapping a row closes the dialog and passes that row's position, e.g.
                        // which = 7 stores 60000 and shows "1 Minute".
                        intervalDialogBuilder.setAdapter(intervalAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cases 0 to 11 each set the key and the label together, so the
                                // text matches what onCreate would show after a restart.
                                switch (which) {
                                    case 0:
                                        SharedPreferences.Editor d = prefs.edit();
                                        // Values are in milliseconds: 1000 is one second, so the
                                        // largest choice, 600000, is ten minutes.
                                        d.putInt("timeintervel", 1000);
                                        intervalText.setText("1 Second");
                                        d.commit();
                                        break;
                                    case 1:
                                        SharedPreferences.Editor d2 = prefs.edit();
                                        d2.putInt("timeintervel", 2000);
                                        intervalText.setText("2 Seconds");
                                        d2.commit();
                                        break;
                                    case 2:
                                        SharedPreferences.Editor d3 = prefs.edit();
                                        d3.putInt("timeintervel", 3000);
                                        intervalText.setText("3 Seconds");
                                        d3.commit();
                                        break;
                                    case 3:
                                        SharedPreferences.Editor d4 = prefs.edit();
                                        d4.putInt("timeintervel", 5000);
                                        intervalText.setText("5 Seconds");
                                        d4.commit();
                                        break;
                                    case 4:
                                        SharedPreferences.Editor d5 = prefs.edit();
                                        d5.putInt("timeintervel", 10000);
                                        intervalText.setText("10 Seconds");
                                        d5.commit();
                                        break;
                                    case 5:
                                        SharedPreferences.Editor d6 = prefs.edit();
                                        d6.putInt("timeintervel", 15000);
                                        intervalText.setText("15 Seconds");
                                        d6.commit();
                                        break;
                                    case 6:
                                        SharedPreferences.Editor d7 = prefs.edit();
                                        d7.putInt("timeintervel", 30000);
                                        intervalText.setText("30 Seconds");
                                        d7.commit();
                                        break;
                                    case 7:
                                        SharedPreferences.Editor d8 = prefs.edit();
                                        d8.putInt("timeintervel", 60000);
                                        intervalText.setText("1 Minute");
                                        d8.commit();
                                        break;
                                    case 8:
                                        SharedPreferences.Editor d9 = prefs.edit();
                                        d9.putInt("timeintervel", 120000);
                                        intervalText.setText("2 Minutes");
                                        d9.commit();
                                        break;
                                    case 9:
                                        SharedPreferences.Editor d10 = prefs.edit();
                                        d10.putInt("timeintervel", 180000);
                                        intervalText.setText("3 Minutes");
                                        d10.commit();
                                        break;
                                    case 10:
                                        SharedPreferences.Editor d11 = prefs.edit();
                                        d11.putInt("timeintervel", 300000);
                                        intervalText.setText("5 Minutes");
                                        d11.commit();
                                        break;
                                    case 11:
                                        SharedPreferences.Editor d12 = prefs.edit();
                                        d12.putInt("timeintervel", 600000);
                                        intervalText.setText("10 Minutes");
                                        d12.commit();
                                        break;
                                    default:
                                        SharedPreferences.Editor d13 = prefs.edit();
                                        d13.putInt("timeintervel", 9000);
                                        intervalText.setText("10 Seconds");
                                        d13.commit();
                                        break;
                                }
                            }
                        });
                        // show() creates and displays the dialog in one call.
                        intervalDialogBuilder.show();
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {

        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        try {
            // adView is null when onCreate failed before its lookup, hence the null check before
            // each ad call.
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
            // The banner is paused before the superclass pause, just as resume and destroy are
            // called before their superclass calls.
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
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
        }
        super.onResume();
    }
}
