/*
 * Forwards a debug message from ActionScript to the Android log under the shared tag, prefixed
 * with "DEBUG: ".
 */
package briberia.extensions.launchoptions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class DebugLog implements FREFunction {
	
	public static final String TAG = "DWLaunchOptions";
	
	
	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		
		// Log a debug message from ActionScript
		Log.d(TAG, "DEBUG: " + getStringFromFREObject(args[0]));
		
		// The call always returns null, so ActionScript gets no result back.
		return null;
	}
	
	
	
	/*************************************************************************
	 * Private methods
	 */
	
	private String getStringFromFREObject(FREObject object) {
		// Stays null if the conversion throws, so the log then reads "DEBUG: null".
		String string = null;
		try {
			string = object.getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}
    
    

}
