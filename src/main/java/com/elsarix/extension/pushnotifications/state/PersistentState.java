/*
 * Each getState call builds a new wrapper over the extension's private shared preferences.
 */
package com.elsarix.extension.pushnotifications.state;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The extension's values kept across launches, in the shared preferences named {@link #PREFERENCES}.
 */
public class PersistentState
{
	public static final String PREFERENCES = "com.elsarix.extension.pushnotifications";
	
	
	private final SharedPreferences preferences;
	
	
	private PersistentState( SharedPreferences preferences )
	{
		this.preferences = preferences;
	}
	
	public static PersistentState getState( Context context )
	{
		return new PersistentState( context.getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE ) );
	}
	
	public void putString( String key, String value )
	{
		// apply updates memory at once and writes to disk in the background, returning no result
		// or error.
		preferences.edit().putString( key, value ).apply();
	}
}
