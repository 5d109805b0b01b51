/*
 * Returns the URL stored by LaunchActivity to ActionScript as a string object, or null if there is
 * none.
 */
package briberia.extensions.launchoptions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetLaunchURL implements FREFunction {
	
	public static final String TAG = "DWLaunchOptions";
	
	
	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		
		// Get the launch URL as a string
		// Return a null FREObject if launchURL is null
		String launchURL = LaunchActivity.getURL();
		// Stays null both when no URL is stored and when creating the object throws a wrong-thread
		// exception.
		FREObject launchObject = null;
		
		if (launchURL == null) {
			Log.d(TAG, "launchURL: null");
		} else {
			Log.d(TAG, "launchURL: " + launchURL);
			
			try {
				launchObject = FREObject.newObject(launchURL);
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			}
		}
		
		return launchObject;
	}

}
