/*
 * Offers no callable functions and forwards each event, as a code and a data string, to the AIR
 * side asynchronously as a status event.
 */
package com.elsarix.extension.pushnotifications;

import java.util.Collections;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.pushnotifications.util.IExtensionContext;

public class ExtensionContext extends FREContext implements IExtensionContext
{
	@Override
	public Map<String, FREFunction> getFunctions ()
	{
		return Collections.emptyMap();
	}
	
	@Override
	public void dispose ()
	{
	}
	
	@Override
	public void dispatchEvent( String code, String data )
	{
		dispatchStatusEventAsync( code, data );
	}
}
