/*
 * Refreshes the local app list from a remote XML feed on a background thread. startLoading checks
 * connectivity and starts AppsLoadTask. Its doInBackground opens AppDatabase, posts install
 * details, streams the feed through parseApps, then refreshes special-icon dates, prunes old rows
 * and closes the database. parseApps keeps its state in fields: appName, appUrl, icon and
 * specialIcon collect values from leaf tags until an app end tag writes one row to APPSLIST1 and
 * resets them. These fields and the database reference are instance state shared by every task of
 * one loader.
 */
package com.elrotor.lordayyappa.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppsLoader {

	class AppsLoadTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Any exception stops the sequence and returns false, and the steps after it are skipped.
         */
        protected Boolean refreshApps(String... vals) {

            boolean status = false;
            try {
            	database = new AppDatabase(context);
               	database.open();

                // The install report swallows its own errors, so a failed report never prevents
                // the feed from being parsed.
                sendInstallInfo();
                parseApps(context, "https://appserver.example/api/2018apps1.php?p=" + context.getPackageName() + "&cat=livewallpapers");

                // Dates are refreshed before pruning so that rows with a special icon count as
                // newest and are kept.
                database.updateDates();
                database.pruneOldRows();
                database.close();

                status = true;
            } catch (Exception e) {};

            return status;
        }

        /**
         * Only forwards to AsyncTask's own onPostExecute; the status is not acted on.
         */
        protected void onLoadFinished(Boolean status) {
            super.onPostExecute(status);
        }

		@Override
        protected Boolean doInBackground(String... vals) {
            return refreshApps(vals);
        }

		@Override
        protected void onPostExecute(Boolean status) {
            onLoadFinished(status);
        }

	}
    
	private URL url;
	private URLConnection connection;
	private InputStreamReader reader;
	private int eventType;

	private XmlPullParserFactory factory;
	private XmlPullParser parser;

	private Boolean hasNetwork = false;
	private AppDatabase database;
	private String currentTag;
	
	private String appsTag;
	private String appTag;
	private String iconUrlTag;
	private String appNameTag;
	private String appUrlTag;
	private String specialTag;

	private String appName;
	private String appUrl;
	private byte[] pngBytes;
	private byte[] icon;
	private byte[] specialIcon;
	private boolean finished = false;
	
	private Context context;
	
   /**
    * Posts appname, packagename, version and installdate as a URL-encoded form, for example
    * appname=My+App&packagename=..., using AppGlobals values and the stored install date, with a
    * fixed fallback when no date is stored. Every error is ignored.
    */
   private void sendInstallInfo() {

    	try {
            //Send the POST request
    	    String data = URLEncoder.encode("appname", "UTF-8") + "=" + URLEncoder.encode(AppGlobals.appName, "UTF-8");
    	    data += "&" + URLEncoder.encode("packagename", "UTF-8") + "=" + URLEncoder.encode(AppGlobals.packageName, "UTF-8");
    	    data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(AppGlobals.versionName, "UTF-8");
    	    data += "&" + URLEncoder.encode("installdate", "UTF-8") + "=" + URLEncoder.encode(MainActivity.preferences.getString("installdate", "2020-07-08"), "UTF-8");

    	    URL url = new URL("https://appserver.example/api/view.php");
    	    URLConnection conn = url.openConnection();
    	    // setDoOutput makes URLConnection send a POST. Asking for the input stream below makes
    	    // the request go out, but nothing is read from the response.
    	    conn.setDoOutput(true);
    	    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
    	    wr.write(data);
    	    wr.flush();

            BufferedReader reader = null;
            try {
               reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } catch (Exception readError) {
            } finally {
                try {reader.close();} catch (Exception closeError){};
            }
    	}
    	catch(Exception e)	{};

    }

    
	/**
	 * Fetches an image, decodes it with BitmapFactory and re-encodes it as PNG, where the quality
	 * value has no effect because PNG is lossless. Returns null on any failure, such as a bad URL,
	 * a network error, or data that does not decode, since decodeStream then returns null and
	 * compress throws.
	 */
	private byte[] downloadIcon(String urlString) {
		pngBytes = null;
		try {
			URL imageLink = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) imageLink.openConnection();
            Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());

            // convert to byte[]
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            pngBytes = stream.toByteArray();

            connection.disconnect();            
            return pngBytes;
		} catch (Exception e) {}
		return pngBytes;
	}

	
	/**
	 * Does nothing without a connected network. The string passed to execute is not used by the
	 * task.
	 */
	public void startLoading(Context c) {
    	this.context = c;
    	
    	hasNetwork = AppGlobals.isNetworkAvailable(context);
        if (hasNetwork) {
            new AppsLoadTask().execute("");
        }
	}

	
    /**
     * Fetches the feed with caching off and a 30-second connect timeout, then walks parser events
     * until END_DOCUMENT or until the closing apps tag sets finished. Tag names are compared
     * ignoring case. Any exception ends parsing silently and keeps the rows already inserted.
     */
    public void parseApps(Context c, String address)  {
	    try {
	    	this.finished = false;
	    	
	    	this.appsTag = "apps";
	    	this.appTag = "app";
	    	this.iconUrlTag = "iconurl";
	    	this.appNameTag = "appname";
	    	this.appUrlTag = "appurl";
	    	this.specialTag = "special";
	    	
	    	Log.i("Parsing:", "Connecting to website");
	       factory = XmlPullParserFactory.newInstance();
	       factory.setNamespaceAware(true);
	       parser = factory.newPullParser();
	       url = new URL(address);
	       connection = url.openConnection();
	       
	       connection.setUseCaches(false);
	       connection.setConnectTimeout(30000);
	       reader = new InputStreamReader(connection.getInputStream());
	       
	       parser.setInput(reader);
	  	     Log.i("Parsing:", "start parsing");           
	        // Get the first event type
	      for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT && this.finished != true; eventType = parser.next()) {

	          	// Example: for
	          	// <apps><app><appname>A</appname><appurl>u</appurl><iconurl>i</iconurl></app></apps>,
	          	// the start tags set appName to A, appUrl to u and icon from the download of i.
	          	// Then </app> inserts A, u, that icon and a null special icon, and </apps> sets
	          	// finished so the loop stops.
	          	switch (eventType) {
			          case XmlPullParser.START_TAG:			        	  
			        	 try {
				        	 currentTag = parser.getName();
				        	 if (currentTag.equalsIgnoreCase(appsTag)) {
				              	  
			                 } else if (currentTag.equalsIgnoreCase(appTag)) {
				              
				             } else if (currentTag.equalsIgnoreCase(appNameTag)) {
				                 // nextText leaves the parser on the element's END_TAG, and the
				                 // loop's next() then moves past it. So the END_TAG branch never
				                 // sees leaf tags such as appname, only container tags like app
				                 // and apps.
				                 appName = parser.nextText();
				                 
				             } else if (currentTag.equalsIgnoreCase(appUrlTag)) {
				                 appUrl = parser.nextText();

				             } else if (currentTag.equalsIgnoreCase(iconUrlTag)) { 
				
				     			icon = downloadIcon(parser.nextText());				     			
				     			
				             } else if (currentTag.equalsIgnoreCase(specialTag)) {
				            	 specialIcon = downloadIcon(parser.nextText());				            	 			             
				             }

			                } catch (Exception e) {};
	              break;
		          case XmlPullParser.END_TAG:
				   	 if (parser.getName() != null) {
			        	 currentTag = parser.getName();
				   	 }

				   	if (currentTag.equalsIgnoreCase("app")) {				   				   
				   	 
				   	   // Each finished app element becomes one row. Resetting afterwards means an
				   	   // app without iconurl or special tags is stored with null icons instead of
				   	   // the previous app's icons.
				   	   database.insertApp("APPSLIST1", appName, appUrl, icon, specialIcon);
					   appName = "";
					   appUrl = "";
					   icon = null;
					   specialIcon = null;					   
				             } else if (currentTag.equalsIgnoreCase(appsTag)) {
				            	 // The closing apps tag ends the loop even if the stream has more
				            	 // events after it.
				            	 this.finished = true;				            	         	 
				   	}
				  break;
			  }
		  }	        
	      reader.close();
	    } catch (Exception e) {};
	}
	   
}
