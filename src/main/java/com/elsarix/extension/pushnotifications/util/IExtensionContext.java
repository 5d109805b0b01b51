/*
 * Lets extension code send an event code with a data string.
 */
package com.elsarix.extension.pushnotifications.util;

public interface IExtensionContext
{
	void dispatchEvent( String code, String data );
}
