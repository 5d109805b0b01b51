/*
 * Handles URL launches by storing the intent's data URI, sending it to ActionScript as a
 * "launchedFromURL" event if a context exists, then opening the app's AppEntry activity and
 * closing itself.
 */
package briberia.extensions.launchoptions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Receives the launch URL, passes it to the extension and starts the main activity
 */
public class LaunchActivity extends Activity {
	
	public static final String TAG = "DWLaunchOptions";
	
	/**
	 * Static, so GetLaunchURL can still read the URL after a launch that happened before the
	 * context existed.
	 */
	private static String url = null;
	
	public static String getURL() {
		return url;
	}
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		Uri data = intent.getData();
		
		Log.d(TAG, "Launch with data (" + intent.getType() + "): " + data);
		
		// Each launch overwrites the URL, or sets it to null when the intent has no data.
		url = data != null ? data.toString() : null;
		
		if (Extension.context != null) {
			Extension.context.dispatchStatusEventAsync("launchedFromURL", url);
		} else {
			Log.w(TAG, "Unable to dispatch launchedFromURL event, extension context is null");
		}
		
		
		// Now let's launch the main activity
		
		try {
			// The main activity class is found by name, the package name plus ".AppEntry".
			Intent mainIntent = new Intent(LaunchActivity.this, Class.forName(getPackageName() + ".AppEntry"));
			LaunchActivity.this.startActivity(mainIntent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Runs even if AppEntry could not be started.
		LaunchActivity.this.finish();
	}

}
