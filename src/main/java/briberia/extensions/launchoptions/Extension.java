/*
 * Creates the native extension context and keeps it in a public static field, which LaunchActivity
 * reads to dispatch events to ActionScript.
 */
package briberia.extensions.launchoptions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class Extension implements FREExtension {
	
	public static final String TAG = "DWLaunchOptions";
	
	public static ExtensionContext context;
	
	
	
	@Override
	public FREContext createContext(String extId) {
		
		Log.d(TAG, "Create extension context (extId: " + extId + ")");
		
		// Each new context replaces the previous one in the shared field.
		context = new ExtensionContext();
		
		Log.d(TAG, "Extension context created (" + context + ")");
		
		return context;
	}
	
	@Override
	public void initialize() {
		Log.d(TAG, "Initialize extension");
	}
	
	@Override
	public void dispose() {
		Log.d(TAG, "Dispose extension");
		// After this, LaunchActivity logs a warning instead of dispatching events.
		context = null;
	}

}
