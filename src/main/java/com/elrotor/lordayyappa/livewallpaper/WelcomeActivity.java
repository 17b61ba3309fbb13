/*
 * Splash screen run at launch. It fills AppGlobals, creates the shared preferences kept in
 * MainActivity.preferences, records the first-run install date, and schedules the switch to
 * MainActivity. When a network is connected, it starts the remote app loader at most once per
 * clock hour and refreshes and prunes the local app tables.
 */
package com.elrotor.lordayyappa.livewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// An exception here silently skips every remaining step, but the base onCreate below still
		// runs.
		try{
			setContentView(R.layout.activity_welcome);
			AppGlobals.packageName = getPackageName();
			AppGlobals.appName = getResources().getString(R.string.app_name);
			AppGlobals.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            
            MainActivity.preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // The install date is written only when none is stored, so it keeps the yyyy-MM-dd day
            // of the first launch.
            if (MainActivity.preferences.getString("installdate", "").isEmpty()) {
            	String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            	SharedPreferences.Editor editor = MainActivity.preferences.edit();
            	editor.putString("installdate", today);
            	editor.commit();
            }

            // Opens MainActivity after 999 milliseconds on the main thread and then finishes this
            // activity, so Back does not return to it.
            new Handler().postDelayed(new Runnable() {
            	@Override
            	public void run() {
            		startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            		finish();
            	}
            }, 999);

            if (AppGlobals.isNetworkAvailable(this)) {
            	
                // check whether app loader has run for the hour
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                int hour = calendar.get(Calendar.HOUR_OF_DAY); // hour: (0 - 23)

                // Only the hour of day is stored, and -1 forces a load on first run. A launch at
                // 14:05 after one at 14:50 on an earlier day sees the same hour 14 and starts no
                // load.
                if (MainActivity.preferences.getInt("hour", -1) != hour) {
                   SharedPreferences.Editor editor = MainActivity.preferences.edit();
                   editor.putInt("hour", hour);
                   editor.commit();

                   new AppsLoader().startLoading(WelcomeActivity.this);
                }

                // refresh dates and prune old rows in the database
                appDatabase = new AppDatabase(this);
               	// Runs on every launch with a network, even when no load started this hour, so
               	// special-icon rows are restamped and both tables trimmed each time.
               	appDatabase.open();
                appDatabase.updateDates();
                appDatabase.pruneOldRows();
               	appDatabase.close();
            }

		} catch (Exception e) {};

		super.onCreate(savedInstanceState);
	}

	private AppDatabase appDatabase;

}
