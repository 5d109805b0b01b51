package briberia.extensions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.fcm.FcmInstanceIDService;
import com.google.firebase.iid.FirebaseInstanceId;

import briberia.extensions.launchoptions.LaunchActivity;

/**
 * Plays the AIR runtime for both extensions, with Robolectric as the Android host.
 * Run: mvn -B -ntp test -Dtest=ExtensionsExample
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsExample {
	
	@Test
	public void run() throws Exception {
		// The runtime loads both extensions and makes their contexts
		FREExtension launchOptions = new briberia.extensions.launchoptions.Extension();
		FREExtension push = new com.elsarix.extension.pushnotifications.Extension();
		launchOptions.initialize();
		push.initialize();
		FREContext launchContext = launchOptions.createContext(null);
		FREContext pushContext = push.createContext(null);
		
		// Android opens the app from a link; Firebase's service is up
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("briberiatodie2://level/7"));
		Activity launch = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();
		Robolectric.setupService(FcmInstanceIDService.class);
		
		// The game's script calls the functions
		FREObject url = launchContext.getFunctions().get("getLaunchURL").call(launchContext, new FREObject[0]);
		launchContext.getFunctions().get("debugLog").call(launchContext, new FREObject[] { FREObject.newObject("hello from the script") });
		
		// Firebase refreshes the token twice
		FirebaseInstanceId.refreshToken("token-1");
		FirebaseInstanceId.refreshToken("token-2");
		
		System.out.println("launch URL returned: " + url.getAsString());
		System.out.println("activity started: " + shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		System.out.println("debugLog logged: " + ShadowLog.getLogsForTag("DWLaunchOptions").stream()
				.filter(l -> l.msg.startsWith("DEBUG: ")).findFirst().get().msg);
		System.out.println("launch options status events: " + launchContext.statusEvents);
		System.out.println("push status events: " + pushContext.statusEvents);
		
		launchOptions.dispose();
		push.dispose();
	}
	
}
