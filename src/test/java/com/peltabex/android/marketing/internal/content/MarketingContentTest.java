/*
 * Robolectric tests for marketing content built from JSON by the marketing component's content
 * factory, using the no_view provider. Content with scope s is matched to a billboard created for
 * scope s, whose handler records its attach and detach calls. Attaching starts
 * BillboardManagementService with the content id as an extra, and each test then drives the
 * service by hand through start, stop and destroy. Trigger names map to lists of actions such as
 * destroy or detach, run through executeActions or through events on the content's data. The last
 * test checks the component's pauseable timer, where pauses nest and need as many unpauses before
 * tasks run again.
 */
package com.peltabex.android.marketing.internal.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.peltabex.android.Peltabex;
import com.peltabex.android.PeltabexContext;
import com.peltabex.android.PeltabexMarketingExtension;
import com.peltabex.android.marketing.PeltabexBillboard;
import com.peltabex.android.marketing.PeltabexData;
import com.peltabex.android.marketing.internal.billboard.BillboardManagementService;
import com.peltabex.android.marketing.internal.billboard.BillboardManagerImpl;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketingContentTest {
    private Application app;
    private PeltabexContext peltabex;
    private MarketingComponent component;
    /**
     * Handler calls in order, written as attach <scope> or detach.
     */
    private final List<String> handlerCalls = new ArrayList<>();
    /**
     * The last data object the billboard handler received through onData.
     */
    private PeltabexData data;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        peltabex = Peltabex.createContext(app);
        component = ((PeltabexMarketingExtension) peltabex.getPeltabexExtension(PeltabexMarketingExtension.EXTENSION_NAME)).getComponent();
    }

    private MarketingContent<?> content(String id, String extra) {
        // Builds content with the given id, scope s and the no_view provider; extra is raw JSON
        // text appended after these fields, so it must begin with a comma when it is not empty.
        return component.contentFactory().create(new JsonParser().parse(
                "{\"id\":\"" + id + "\",\"scope\":\"s\",\"content_provider\":\"no_view\"" + extra + "}").getAsJsonObject());
    }

    private void billboard() {
        PeltabexBillboard.create(peltabex, "s", new PeltabexBillboard.Handler() {
            public PeltabexBillboard.AttachParameters onAttach(String scope) {
                handlerCalls.add("attach " + scope);
                return new PeltabexBillboard.AttachParameters();
            }

            public void onData(PeltabexData contentData) {
                data = contentData;
            }

            public void onDetach() {
                handlerCalls.add("detach");
            }
        });
    }

    /**
     * Counts MarketingContent log lines ending in trigger=<name>, which tells how many times that
     * trigger fired.
     */
    private int triggered(String trigger) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MarketingContent")) {
            count += item.msg.endsWith("trigger=" + trigger) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void noViewContentIsLoadedAndAttachedThroughTheBillboardService() {
        MarketingContent<?> content = content("c1", "");
        // no_view content is loaded at once and has no view.
        assertTrue(content.isLoaded());
        assertNull(content.getContentView());
        // No service is started while no billboard exists for the scope.
        assertNull(shadowOf(app).getNextStartedService());
        // An unknown provider name makes the factory return null instead of content.
        assertNull(component.contentFactory().create(new JsonParser().parse("{\"id\":\"x\",\"content_provider\":\"none\"}").getAsJsonObject()));

        // Creating the billboard after the content exists attaches it at once.
        billboard();
        assertEquals("[attach s]", handlerCalls.toString());
        assertSame(content.getData(), data);
        assertEquals("s", content.getBoundBillboard().getScope());
        // The started service's intent carries the content id under marketingContentId.
        assertEquals("c1", shadowOf(app).getNextStartedService().getStringExtra("marketingContentId"));
    }

    @Test
    public void billboardServiceKeepsContentUntilDestroyThenDetachesForTheNext() {
        content("c1", ",\"triggers\":{\"close\":[{\"type\":\"destroy\"}]}");
        billboard();
        Intent intent = shadowOf(app).getNextStartedService();
        // The service is started twice, the second time as a redelivery, and content_attached is
        // expected to fire only once.
        ServiceController<BillboardManagementService> service =
                Robolectric.buildService(BillboardManagementService.class, intent).create().startCommand(0, 1);
        service.startCommand(Service.START_FLAG_REDELIVERY, 2);
        assertEquals(1, triggered("content_attached"));

        final List<Object> detachEvents = new ArrayList<>();
        // A bus listener is registered to count billboard detach events.
        peltabex.getCoreComponent().bus().register(new Object() {
            @Subscribe
            public void on(BillboardManagerImpl.BillboardDetachEvent event) {
                detachEvents.add(event);
            }
        });
        // A second content for the same scope does not attach while c1 still holds the billboard.
        content("c2", "");
        assertEquals("[attach s]", handlerCalls.toString());
        // Running close destroys c1: the service stops itself and c1 leaves the store.
        component.contentStore().get("c1").executeActions("close");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(component.contentStore().get("c1"));

        // The billboard detaches only when the service is destroyed, and then c2 attaches, giving
        // attach, detach, attach and one detach event.
        service.destroy();
        assertEquals("[attach s, detach, attach s]", handlerCalls.toString());
        assertEquals(1, detachEvents.size());
    }

    @Test
    public void billboardServiceStopsForUnknownContentAndOnDetach() {
        // A service started for an id that is not in the store stops itself at once.
        assertTrue(shadowOf(Robolectric.buildService(BillboardManagementService.class,
                new Intent().putExtra("marketingContentId", "none")).create().startCommand(0, 1).get()).isStoppedBySelf());

        content("c1", ",\"triggers\":{\"leave\":[{\"type\":\"detach\"}]}");
        billboard();
        BillboardManagementService service = Robolectric.buildService(BillboardManagementService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The detach action stops the service but, unlike destroy, leaves the content in the
        // store.
        component.contentStore().get("c1").executeActions("leave");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNotNull(component.contentStore().get("c1"));
    }

    @Test
    public void contentDataHoldsTypedPropertiesAndRunsRegisteredTriggers() throws Exception {
        // Each property has a type and a value, and the image adds width and height. dispatch maps
        // the event content_clicked to the trigger clicked, which runs destroy.
        MarketingContent<?> content = content("c1", ",\"triggers\":{\"clicked\":[{\"type\":\"destroy\"}]},\"data\":{"
                + "\"properties\":{\"title\":{\"type\":\"string\",\"value\":\"Hi\"},\"on\":{\"type\":\"boolean\",\"value\":true},"
                + "\"n\":{\"type\":\"int\",\"value\":3},\"f\":{\"type\":\"float\",\"value\":1.5},"
                + "\"tint\":{\"type\":\"color\",\"value\":\"#11223344\"},"
                + "\"icon\":{\"type\":\"image\",\"value\":\"a.png\",\"width\":2,\"height\":3}},"
                + "\"dispatch\":{\"content_clicked\":\"clicked\"}}");
        DataImpl data = (DataImpl) content.getData();
        assertEquals("Hi", data.getString("title"));
        assertTrue(data.getBoolean("on"));
        assertEquals(3, (int) data.getInt("n"));
        assertEquals(1.5f, data.getFloat("f"), 0f);
        // The color text #11223344 is read with alpha last and turned into ARGB, so the int is
        // 0x44112233, matching the #44112233 that toARGB returns below.
        assertEquals(0x44112233, data.getColor("tint").intValue);
        assertEquals("{\"image\":\"a.png\",\"width\":2,\"height\":3}", data.getImage("icon").toString());
        // Each typed getter returns only properties of its own type, so strings hold just title
        // and colors just tint.
        assertEquals("{\"title\":\"Hi\"}", data.getStringProperties().toString());
        assertEquals("{\"tint\":\"#11223344\"}", data.getColorProperties().toString());
        assertEquals(3, data.getImageProperties().getJSONObject("icon").getInt("height"));
        assertTrue(data.getRawData().has("dispatch"));
        assertEquals("#44112233", PeltabexData.Color.toARGB("#11223344"));

        // record returns false for an event that has no dispatch entry.
        assertFalse(data.record("unregistered"));
        // The click event goes through dispatch to clicked, whose destroy removes c1 from the
        // store.
        data.recordClickEvent();
        assertNull(component.contentStore().get("c1"));
    }

    @Test
    public void pauseableTimerRunsDelayedActionsAndKeepsRemainingTimeAcrossNestedPauses() throws Exception {
        PauseableTimer timer = component.pauseableTimer();
        final List<String> ran = new ArrayList<>();
        // Task b is cancelled before its 50 ms pass, so only a runs.
        timer.schedule(() -> ran.add("a"), 50);
        timer.cancel(timer.schedule(() -> ran.add("b"), 50));
        // A real sleep lets the delay pass, and idling the main looper then runs the work that was
        // posted to it.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a]", ran.toString());

        // Task c is due in 400 ms and is paused after at least 150 ms, so at most 250 ms remain.
        PauseableTimer.PauseableTask task = timer.schedule(() -> ran.add("c"), 400);
        Thread.sleep(150);
        // Two pauses need two unpauses, so after the first unpause c must still not run, even once
        // its remaining time has passed.
        timer.pause();
        timer.pause();
        long remaining = task.getRemainingTimeout();
        // The remaining time is frozen while paused: 400 minus at least 150 elapsed gives at most
        // 250.
        assertTrue(remaining > 0 && remaining <= 250);
        timer.unPause();
        Thread.sleep(remaining + 150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a]", ran.toString());
        // The second unpause balances the pauses, and c runs once its remaining time has passed
        // again.
        timer.unPause();
        Thread.sleep(remaining + 400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a, c]", ran.toString());
    }
}
