/*
 * Tests that the mediation partner starts only once its partner data carries a game id and an
 * activity has started, and what happens when content is mediated through its ad zones. FuseSDK
 * keeps its zones, ads, login failures and listener in static fields, and each test sets them with
 * setZone and failNextLogins. FuseSDK posts its answers to the main looper, so a test calls idle()
 * before checking anything those answers cause. Results are read from ShadowLog messages, FuseSDK
 * getters and the attached and detached lists.
 */
package com.peltabex.android.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.peltabex.android.Peltabex;
import com.peltabex.android.PeltabexContext;
import com.peltabex.android.PeltabexMarketingExtension;
import com.peltabex.android.analytics.configuration.PeltabexConfiguration;
import com.peltabex.android.marketing.PeltabexBillboard;
import com.peltabex.android.marketing.PeltabexData;
import com.peltabex.android.marketing.internal.billboard.BillboardManagementActivity;
import com.peltabex.android.marketing.internal.content.MarketingContent;
import com.peltabex.mediation.FuseSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Mediation start and mediated content, through the SDK's extensions, marketplace and billboards. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    private static final String GAME = "{\"game_id\":\"g1\"}";
    private PeltabexContext peltabex;
    private final List<String> attached = new ArrayList<>();
    private final List<String> detached = new ArrayList<>();

    @Before
    public void setUp() {
        // FuseSDK state is static and outlives a test, so it is cleared first so that one test's
        // zones, pending login failures or listener do not leak into the next.
        FuseSDK.reset();
        peltabex = Peltabex.createContext(RuntimeEnvironment.getApplication());
        idle();
    }

    private static void idle() {
        // Runs every callback posted to the main looper, which includes FuseSDK's listener
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void configure(String fuseData) {
        // The fuse partner data is inserted into the JSON unquoted, so fuseData must already be
        // JSON: an object, or a string as in invalidPartnerDataIsLogged.
        peltabex.getDataStore().store(new PeltabexConfiguration("peltabex.configuration.marketplace.partners",
                "{\"partners\":[{\"partner_name\":\"fuse\",\"partner_data\":" + fuseData + "}]}"));
    }

    private static void startActivity() {
        Robolectric.buildActivity(Activity.class).setup();
    }

    /**
     * Keeps the messages logged under the tag that start with the prefix, in log order, so tests
     * can count them or compare sequences.
     */
    private static List<String> logs(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix))
                .collect(Collectors.toList());
    }

    private static int sessionRequests() {
        return logs("Mediation", "Sending internal mediation SDK session request").size();
    }

    private MarketingContent<?> content(String id, String scope, String zone) {
        PeltabexMarketingExtension marketing = (PeltabexMarketingExtension) peltabex.getPeltabexExtension(PeltabexMarketingExtension.EXTENSION_NAME);
        // The model's trigger_content_dismissed_with_reward names content_rewarded, so a rewarded
        // close runs that trigger instead of content_dismissed. Both triggers destroy the content,
        // and the result is null when it cannot be built, as in
        // sessionStartRegistersTheMediatorAndMarksThePartnerInitialized before the session starts
        // and in unknownZoneDropsTheModel.
        return marketing.getComponent().contentFactory().create(new JsonParser().parse("{\"id\":\"" + id
                + "\",\"scope\":\"" + scope + "\",\"content_provider\":\"fuse\",\"model\":{\"zone\":\"" + zone
                + "\",\"trigger_content_dismissed_with_reward\":\"content_rewarded\"},\"triggers\":{"
                + "\"content_dismissed\":[{\"type\":\"destroy\"}],\"content_rewarded\":[{\"type\":\"destroy\"}]}}").getAsJsonObject());
    }

    private void billboard(final String scope) {
        PeltabexBillboard.create(peltabex, scope, new PeltabexBillboard.Handler() {
            // Returning parameters from onAttach lets the billboard take the content, and the
            // scope is recorded so tests can see whether attaching happened.
            public PeltabexBillboard.AttachParameters onAttach(String s) { attached.add(s); return new PeltabexBillboard.AttachParameters(); }
            public void onData(PeltabexData data) { }
            public void onDetach() { detached.add(scope); }
        });
    }

    private static ActivityController<BillboardManagementActivity> management() {
        // Each call takes the next started intent off the application's queue, so the order of
        // calls decides which pending display each controller gets.
        return Robolectric.buildActivity(BillboardManagementActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static List<String> triggersRun() {
        return logs("MarketingContent", "Execute actions ");
    }

    // Mediation start

    @Test
    public void noInitBeforeBothAGameIdAndAnActivity() {
        configure(GAME);
        // Partner data without a game id replaces the first configuration, so the activity started
        // next still gives no session request.
        configure("{}");
        startActivity();
        assertEquals(0, sessionRequests());
        // With an activity already running, the game id alone is enough, giving exactly one
        // request with game id g1.
        configure(GAME);
        assertEquals(1, sessionRequests());
        assertEquals("g1", FuseSDK.getGameId());
    }

    @Test
    public void initTakesThePlatformFromSdkPluginOnceForTwoActivities() {
        configure("{\"game_id\":\"g1\",\"sdk_plugin\":\"unity:5\"}");
        startActivity();
        // A second activity must not init again, so the count stays 1.
        startActivity();
        assertEquals("peltabex-unity-android", FuseSDK.getPlatform());
        assertEquals(1, sessionRequests());
    }

    @Test
    public void loginErrorsRetryUntilMaxInitRetries() {
        FuseSDK.failNextLogins(5);
        // Five failures are queued but max_init_retries is 2, so one attempt plus two retries
        // gives 3 requests, each answered by onSessionLoginError, and two failures are left
        // unused.
        configure("{\"game_id\":\"g1\",\"max_init_retries\":2}");
        startActivity();
        assertEquals(3, sessionRequests());
        assertEquals(3, logs("Mediation", "onSessionLoginError").size());
    }

    @Test
    public void sessionStartRegistersTheMediatorAndMarksThePartnerInitialized() {
        // The zone is set before the session so it is a known zone once the mediator is
        // registered.
        FuseSDK.setZone("z", true, false);
        configure(GAME);
        assertNull(content("a", "s", "z"));
        startActivity();
        assertNotNull(content("a", "s", "z"));
        String partners = peltabex.getCoreComponent().gson().toJson(peltabex.getSchema().getValueFor("partners"));
        assertTrue(partners.contains("{\"partner_name\":\"fuse\",\"version\":\"1.0-stand-in\","
                + "\"reflected_properties\":[\"sdk.plugin\"],\"initialized\":true}"));
    }

    @Test
    public void invalidPartnerDataIsLogged() {
        configure("\"g1\"");
        assertEquals(1, logs("Mediation", "Failed to initialize internal mediation SDK due to invalid partnerData").size());
    }

    // Mediated content (the SDK started)

    private void start() {
        configure(GAME);
        startActivity();
    }

    @Test
    public void unknownZoneDropsTheModel() {
        start();
        FuseSDK.setZone("z", true, false);
        // A zone missing from FuseSDK.getKnownAdZones fails the model, so content is null and one
        // construction failure is logged.
        assertNull(content("a", "s", "other"));
        assertEquals(1, logs("MediationContentMediator", "Failed to construct content model").size());
    }

    @Test
    public void otherZoneIsPreloadedAndLoadedOnTheAvailabilityResponse() {
        start();
        FuseSDK.setZone("z", false, false);
        MarketingContent<?> content = content("a", "s", "z");
        // The zone has no ad yet, so the content starts unloaded.
        assertFalse(content.isLoaded());
        FuseSDK.setZone("z", true, false);
        // The posted preload answer checks for an ad when it runs, not when it was posted, so
        // after setZone it reports available and the content loads.
        idle();
        assertTrue(content.isLoaded());
    }

    /** Two billboards, each with a content on zone "z", which has an ad. */
    private void twoContents() {
        start();
        FuseSDK.setZone("z", true, false);
        billboard("s1");
        billboard("s2");
        content("a", "s1", "z");
        content("b", "s2", "z");
    }

    @Test
    public void oneDisplayAtATime() {
        twoContents();
        management().create();
        management().create();
        // The second display is refused while the first is still pending, which logs one failure.
        assertEquals(1, logs("MediationContentMediator", "Failed to display content because other").size());
        idle();
        // After idle only content b's display runs, ending with content_dismissed from
        // adWillClose.
        assertEquals(Arrays.asList("Execute actions id=b trigger=content_displayed",
                "Execute actions id=b trigger=content_dismissed"), triggersRun());
    }

    @Test
    public void failedDisplayLetsTheNextContentShow() {
        twoContents();
        ActivityController<BillboardManagementActivity> first = management();
        ActivityController<BillboardManagementActivity> second = management();
        first.create();
        // The zone losing its ad makes the first display answer adFailedToDisplay when idle runs.
        FuseSDK.setZone("z", false, false);
        idle();
        FuseSDK.setZone("z", true, false);
        // With the ad back, the second display goes ahead, and the triggers logged are content
        // a's.
        second.create();
        idle();
        assertEquals(Arrays.asList("Execute actions id=a trigger=content_displayed",
                "Execute actions id=a trigger=content_dismissed"), triggersRun());
    }

    @Test
    public void loadedContentWhoseZoneLostItsAdIsNotAttached() {
        start();
        FuseSDK.setZone("z", true, false);
        assertTrue(content("a", "s", "z").isLoaded());
        FuseSDK.setZone("z", false, false);
        // The content is still loaded but its zone now has no ad, so the billboard attaches
        // nothing and starts no management activity.
        billboard("s");
        assertEquals(0, attached.size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rewardThenCloseRunsTheRewardTrigger() {
        start();
        FuseSDK.setZone("z", true, true);
        billboard("s");
        content("a", "s", "z");
        // In a rewarded zone the show runs adDidShow, rewardedAdCompleteWithObject, then
        // adWillClose, all inside setup, so the activity is already finishing.
        assertTrue(management().setup().get().isFinishing());
        assertEquals(Arrays.asList("Execute actions id=a trigger=content_displayed",
                "Execute actions id=a trigger=content_rewarded"), triggersRun());
        // The destroy action of content_rewarded detaches billboard s exactly once.
        assertEquals(Arrays.asList("s"), detached);
    }
}
