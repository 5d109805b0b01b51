/*
 * Robolectric tests of the push extension's token refresh. Each refreshed token is written to
 * shared preferences under the persistent-state key and, when an extension context exists,
 * reported as status events. The first reported token also produces a single register-success
 * event, tracked by the static hasDispatchedRegisterSuccess flag. tearDown destroys the service,
 * disposes the extension and resets that flag, so no state leaks between tests.
 */
package com.elsarix.extension.pushnotifications.fcm;

import static org.junit.Assert.*;

import java.util.Arrays;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.adobe.fre.FREContext;
import com.elsarix.extension.pushnotifications.Extension;
import com.elsarix.extension.pushnotifications.state.PersistentState;
import com.google.firebase.iid.FirebaseInstanceId;

@RunWith(RobolectricTestRunner.class)
public class FcmInstanceIDServiceTest
{
	private final Extension extension = new Extension();
	/**
	 * The instance-ID service is created for each test and destroyed in tearDown.
	 */
	private final ServiceController<FcmInstanceIDService> service = Robolectric.buildService(FcmInstanceIDService.class).create();
	
	@After
	public void tearDown ()
	{
		service.destroy();
		extension.dispose();
		FcmController.hasDispatchedRegisterSuccess = false;
	}
	
	private String storedToken ()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences( PersistentState.PREFERENCES, Context.MODE_PRIVATE )
				.getString( "__dtpn_ps_token", null );
	}
	
	@Test
	public void tokenRefreshPersistsAndDispatches ()
	{
		FREContext context = extension.createContext( null );
		FirebaseInstanceId.refreshToken( "t1" );
		FirebaseInstanceId.refreshToken( "t2" );
		assertEquals( "t2", storedToken() );
		// The first token gives register-success and then changed, while the second gives only
		// changed, so success is sent once.
		assertEquals( Arrays.asList( "registration:register:success t1", "registration:changed t1", "registration:changed t2" ),
				context.statusEvents );
	}
	
	@Test
	public void noContextStillPersistsAndNullTokenDoesNothing ()
	{
		FirebaseInstanceId.refreshToken( "t1" );
		assertEquals( "t1", storedToken() );
		// With no context, the token is still persisted but the success flag stays false, so
		// success can still be sent once a context exists.
		assertFalse( FcmController.hasDispatchedRegisterSuccess );
		
		FREContext context = extension.createContext( null );
		FirebaseInstanceId.refreshToken( null );
		assertEquals( "t1", storedToken() );
		// A null token neither overwrites the stored token nor sends any event.
		assertTrue( context.statusEvents.isEmpty() );
	}
}
