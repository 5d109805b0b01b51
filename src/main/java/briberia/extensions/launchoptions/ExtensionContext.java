/*
 * Exposes two native functions, "getLaunchURL" and "debugLog", to the Adobe AIR runtime, building
 * a fresh name-to-function map on each getFunctions call.
 */
package briberia.extensions.launchoptions;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

public class ExtensionContext extends FREContext {
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("getLaunchURL", new GetLaunchURL());
		functions.put("debugLog", new DebugLog());
		return functions;
	}
	
	@Override
	public void dispose() {
	}

}
