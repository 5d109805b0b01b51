/*
 * Writes debug-level messages to the Android log under the caller's tag.
 */
package com.elsarix.extension.pushnotifications.util;

import android.util.Log;

public class FREUtils
{
	public static void log( String tag, String msg )
	{
		Log.d( tag, msg );
	}
}
