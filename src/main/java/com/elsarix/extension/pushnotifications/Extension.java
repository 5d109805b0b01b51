/*
 * createContext publishes each new context through a static field of FcmInstanceIDService, so the
 * field holds only the latest context, and dispose sets it back to null.
 */
package com.elsarix.extension.pushnotifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.elsarix.extension.pushnotifications.fcm.FcmInstanceIDService;

public class Extension implements FREExtension
{
	/**
	 * The context is handed to FcmInstanceIDService, which dispatches token events through it.
	 */
	@Override
	public FREContext createContext( String extId )
	{
		ExtensionContext context = new ExtensionContext();
		FcmInstanceIDService.extensionContext = context;
		return context;
	}
	
	@Override
	public void initialize ()
	{
	}
	
	@Override
	public void dispose ()
	{
		FcmInstanceIDService.extensionContext = null;
	}
}
