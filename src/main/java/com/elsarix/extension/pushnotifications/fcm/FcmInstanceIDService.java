package com.elsarix.extension.pushnotifications.fcm;

import com.elsarix.extension.pushnotifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.util.FREUtils;
import com.elsarix.extension.pushnotifications.util.IExtensionContext;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmInstanceIDService extends FirebaseInstanceIdService
{
	/**
	 * If null, tokens are still persisted but no events are dispatched.
	 */
	public static       IExtensionContext	extensionContext	= null;
	
	
	public static final String TAG = FcmInstanceIDService.class.getSimpleName();
	
	
	///////////////////////////////////////////////////////////
	// OVERRIDES
	//
	
	@Override
	public void onTokenRefresh ()
	{
		FREUtils.log(TAG, "onTokenRefresh()");
		
		//
		// Get updated InstanceID token.
		
		String token = FirebaseInstanceId.getInstance().getToken();
		// A null token leaves the stored token unchanged and dispatches nothing.
		if (token != null)
		{
			//
			// Persist the same that will be dispatched
			
			PersistentState sharedState = PersistentState.getState( this );
			sharedState.putString( "__dtpn_ps_token", token );
			
			//
			// Dispatch the event
			
			if (extensionContext != null)
			{
				//
				// The first time we dispatch on token refresh we treat it as a success
				// This is because of the way FCM works - calls this method when it is updated
				
				if (!FcmController.hasDispatchedRegisterSuccess)
				{
					// Set before dispatching so success is sent only once while the flag stays
					// true.
					FcmController.hasDispatchedRegisterSuccess = true;
					extensionContext.dispatchEvent("registration:register:success", token);
				}
				
				// Sent on every refresh, so the first one produces both success and changed
				// events.
				extensionContext.dispatchEvent("registration:changed", token);
			}
		}
	}
	
}
