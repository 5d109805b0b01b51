package com.elsarix.extension.pushnotifications.fcm;

public class FcmController
{
	/**
	 * Set once registration:register:success has been dispatched, so it is sent only once.
	 */
	public static boolean hasDispatchedRegisterSuccess = false;
}
