/*
 * Robolectric tests of the launch-options extension. Launching the launch activity with a view
 * intent should record its URL, send a "launchedFromURL" status event to the extension context,
 * start the app's entry activity and finish. getLaunchURL and debugLog are called through the
 * context's function map. The stored URL and the extension context are static, so each test
 * relaunches as it needs and tearDown disposes the extension.
 */
package briberia.extensions.launchoptions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

@RunWith(RobolectricTestRunner.class)
public class LaunchOptionsTest {
	
	private static final String URL = "briberiatodie2://level/7";
	
	private final Extension extension = new Extension();
	/**
	 * JUnit makes a new instance for each test, so each test gets its own context, which becomes
	 * the extension's static context.
	 */
	private final FREContext context = extension.createContext("launchoptions");
	
	@After
	public void tearDown() {
		// Clears the static context so it does not carry over into the next test.
		extension.dispose();
	}
	
	private Activity launch(String url) {
		// A null url gives an intent without data, which covers launches that don't come from a
		// link.
		Intent intent = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url));
		return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
	}
	
	private FREObject call(String function, FREObject... args) {
		return context.getFunctions().get(function).call(context, args);
	}
	
	private boolean logged(int type, String msg) {
		// Matches the extension's tag, the log priority and the exact message.
		return ShadowLog.getLogsForTag(Extension.TAG).stream().anyMatch(l -> l.type == type && l.msg.equals(msg));
	}
	
	@Test
	public void deepLinkLaunchStoresDispatchesAndStartsAppEntry() {
		Activity activity = launch(URL);
		assertEquals(URL, LaunchActivity.getURL());
		assertEquals(Arrays.asList("launchedFromURL " + URL), context.statusEvents);
		assertEquals("air.au.com.metro.BribeRiaToDie2.AppEntry",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void launchWithoutDataOrContext() {
		launch(null);
		assertNull(LaunchActivity.getURL());
		// Without data, the stored URL is null and the event text carries "null".
		assertEquals(Arrays.asList("launchedFromURL null"), context.statusEvents);
		
		// Disposing first leaves no context, so the launch can only log a warning, but it must
		// still start the entry activity and finish.
		extension.dispose();
		Activity activity = launch(URL);
		assertEquals(URL, LaunchActivity.getURL());
		assertTrue(logged(Log.WARN, "Unable to dispatch launchedFromURL event, extension context is null"));
		assertNotNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void getLaunchURLReturnsStoredURLOrNull() throws Exception {
		launch(URL);
		assertEquals(URL, call("getLaunchURL").getAsString());
		launch(null);
		// A later launch without data overwrites the stored URL, and the function then returns
		// null rather than an object.
		assertNull(call("getLaunchURL"));
	}
	
	@Test
	public void debugLogLogsMessageOrNullForBadArgument() throws Exception {
		assertNull(call("debugLog", FREObject.newObject("hello")));
		assertTrue(logged(Log.DEBUG, "DEBUG: hello"));
		
		// An argument whose getAsString throws must make debugLog log "DEBUG: null" instead of
		// failing.
		call("debugLog", new FREObject() {
			@Override
			public String getAsString() throws FREWrongThreadException {
				throw new FREWrongThreadException();
			}
		});
		assertTrue(logged(Log.DEBUG, "DEBUG: null"));
	}
	
	@Test
	public void extensionLifecycle() {
		assertSame(context, Extension.context);
		// The context must offer exactly these two functions.
		assertEquals(new HashSet<>(Arrays.asList("getLaunchURL", "debugLog")), context.getFunctions().keySet());
		extension.dispose();
		assertNull(Extension.context);
	}
	
}
