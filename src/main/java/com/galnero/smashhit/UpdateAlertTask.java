/*
 * Checks in the background whether a newer version of this app is listed at a remote endpoint and,
 * if so, shows an upgrade dialog on the main thread. doInBackground stores the passed context and
 * the fetched release notes in fields, and onPostExecute reads them later. The first execute
 * parameter must be an Activity, because onPostExecute casts it.
 */
package com.galnero.smashhit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ContextThemeWrapper;

import java.util.StringTokenizer;

import org.json.JSONObject;

public class UpdateAlertTask extends AsyncTask<Context, Void, Boolean> {
 
    private Context activity;
    private String whatsNew;
 
    @Override
    protected Boolean doInBackground(Context... params) {
    	activity = params[0];
        
		// The base URL can be overridden with the system property "market.url"; the package name
		// is appended as the query value.
		final String query_url = System.getProperty("market.url", "https://androidquery.appspot.com/api/market?app=") + activity.getPackageName();
		
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json = jsonParser.getJSONFromUrl(query_url);
			
			String verL = json.getString("version");
			String verC = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

			// Pad two-part versions such as "1.2" to "1.2.0"
			if (verC.length() == 3) {
				verC += ".0";
			}
			if (verL.length() == 3) {
				verL += ".0";
			}

			StringTokenizer tokensL = new StringTokenizer(verL, ".");
			StringTokenizer tokensC = new StringTokenizer(verC, ".");

			// Compare part by part; the first differing part decides
			while (tokensC.hasMoreTokens()) {
				String tC = tokensC.nextToken();
				String tL = tokensL.nextToken();

				if (Integer.parseInt(tC) < Integer.parseInt(tL)) {
					// Release notes come from "wbody" inside the "dialog" object and are read only
					// when an update is found.
					whatsNew = json.getJSONObject("dialog").getString("wbody");
					return true;
				}
				if (Integer.parseInt(tC) > Integer.parseInt(tL)) {
					return false;
				}
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		// Reached when every compared part is equal.
		return false;
    }
 
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
 
        // The dialog is built only while the activity is still alive, so it is not attached to a
        // window that is going away.
        if(result && !((Activity) activity).isFinishing() && !((Activity) activity).isDestroyed()) {


			AlertDialog.Builder builder;
			// The custom dialog theme is applied only on Honeycomb and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
			} else {
			    builder = new AlertDialog.Builder(activity);
			}
           
           builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() 
           {
               public void onClick(DialogInterface dialog, int id) {           
                   final String appPackageName = activity.getPackageName();
                   Intent intent = new Intent(Intent.ACTION_VIEW);
                   // Opens this package's store listing through the market URI scheme.
                   intent.setData(Uri.parse("market://details?id=" + appPackageName));
                   activity.startActivity(intent);
               }
           });
           
           builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
           {
               // Cancel adds nothing beyond the dialog's default dismissal.
               public void onClick(DialogInterface dialog, int id) 
               {
               }
           });
           builder.setTitle("Upgrade Notice");
           // HTML line breaks in the notes become newlines for the plain-text message.
           builder.setMessage(whatsNew.replace("<br/>","\n"));
           AlertDialog dialog = builder.create();
           dialog.show();
       }
    }     
}
