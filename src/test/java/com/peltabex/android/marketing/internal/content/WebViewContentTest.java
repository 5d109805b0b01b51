package com.peltabex.android.marketing.internal.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import air.au.com.metro.BribeRiaToDie2.R;
import com.google.gson.JsonParser;
import com.peltabex.android.Peltabex;
import com.peltabex.android.PeltabexContext;
import com.peltabex.android.PeltabexMarketingExtension;
import com.peltabex.android.analytics.provider.PeltabexOptOutStatus;
import com.peltabex.android.analytics.session.PeltabexSessionInfo;
import com.peltabex.android.marketing.PeltabexBillboard;
import com.peltabex.android.marketing.PeltabexBillboard.Dimensions;
import com.peltabex.android.marketing.PeltabexBillboard.PresentationStyle;
import com.peltabex.android.marketing.PeltabexData;
import com.peltabex.android.marketing.internal.UserAttributeConnector;
import com.peltabex.android.marketing.internal.billboard.BillboardFragment;
import com.peltabex.android.marketing.internal.billboard.BillboardManagementActivity;
import com.peltabex.android.marketing.internal.cache.CacheManager;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class WebViewContentTest {
    /**
     * Single-quoted JSON, which the lenient Gson parser in content() accepts. The dialog layouts
     * give portrait 300 by 250 and landscape a width of 0.
     */
    private static final String MODEL = "{'template_url':'https://t.example/t.html','context':{'offer':'gems'},"
            + "'presentation':{'style':'dialog','dialog_layouts':{'portrait':{'w':300,'h':250},'landscape':{'w':0,'h':250}}}}";
    /**
     * Message expected both for reading and for writing an attribute key that is not declared.
     */
    private static final String UNKNOWN = "Custom attribute unknown. Probably not defined in Android Manifest";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bus events received by the subscriber methods below, in the order they arrive.
     */
    private final List<Object> events = new ArrayList<>();
    private PeltabexContext peltabex;
    private MarketingComponent component;

    @Before
    public void setUp() {
        peltabex = Peltabex.createContext(app);
        component = ((PeltabexMarketingExtension) peltabex.getPeltabexExtension(PeltabexMarketingExtension.EXTENSION_NAME)).getComponent();
        // Subscribing this object lets the on methods collect destroy and load-failed events.
        peltabex.getCoreComponent().bus().register(this);
    }

    @Subscribe
    public void on(MarketingContentActions.DestroyEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(MarketingContent.LoadFailedEvent event) {
        events.add(event);
    }

    @SuppressWarnings("unchecked")
    private MarketingContent<MarketingContentModel> content(String model) {
        // Every content built here gets id c1, scope s and a content_dismissed trigger that runs
        // destroy.
        return (MarketingContent<MarketingContentModel>) component.contentFactory().create(new JsonParser().parse(
                "{'id':'c1','scope':'s','content_provider':'flexible','model':" + model
                        + ",'triggers':{'content_dismissed':[{'type':'destroy'}]}}").getAsJsonObject());
    }

    private static WebView web(MarketingContent<?> content) {
        return content.getContentView().findViewById(R.id.peltabex_marketing_content_view_web_view);
    }

    private static WebViewClient client(MarketingContent<?> content) {
        return shadowOf(web(content)).getWebViewClient();
    }

    /** Plays the page: sends up://<command> with base64 options and callback id 7, returns the script evaluated back. */
    private static String send(MarketingContent<?> content, String command, String options) {
        // Options are base64 without line breaks and then url-encoded, since base64 can contain
        // characters with meaning in a query string.
        String encoded = Uri.encode(Base64.encodeToString(options.getBytes(), Base64.NO_WRAP));
        // true means the client handled the url instead of letting the web view navigate to it.
        assertTrue(client(content).shouldOverrideUrlLoading(web(content), "up://" + command + "?callback=7&options=" + encoded));
        return shadowOf(web(content)).getLastEvaluatedJavascript();
    }

    private Intent attach(MarketingContent<?> content) {
        PeltabexBillboard.create(peltabex, "s", new PeltabexBillboard.Handler() {
            public PeltabexBillboard.AttachParameters onAttach(String scope) { return new PeltabexBillboard.AttachParameters(); }
            public void onData(PeltabexData data) { }
            public void onDetach() { }
        });
        // With a billboard for s in place, contentReady is expected to start the management
        // activity, and its intent is returned for show().
        client(content).shouldOverrideUrlLoading(web(content), "up://contentReady");
        return shadowOf(app).getNextStartedActivity();
    }

    private BillboardFragment show(MarketingContent<?> content) {
        BillboardManagementActivity activity = Robolectric.buildActivity(BillboardManagementActivity.class, attach(content)).setup().get();
        // The activity shows the content in its first fragment.
        return (BillboardFragment) activity.getFragmentManager().getFragments().get(0);
    }

    // Web-view content

    @Test
    public void dimensionsKeptOnlyWhenBothSidesArePositive() {
        MarketingContent<MarketingContentModel> content = content(MODEL);
        Set<Dimensions> dimensions = content.getMediator().getDimensions(content);
        // Landscape has a width of 0, so only the portrait layout of 300 by 250 is left.
        assertEquals(1, dimensions.size());
        Dimensions portrait = dimensions.iterator().next();
        assertEquals(Dimensions.LayoutOrientation.Portrait, portrait.orientation);
        assertEquals(300, portrait.width);
        assertEquals(250, portrait.height);
    }

    @Test
    public void eachPresentationStyleString() {
        String[] styles = {"dialog", "fullscreen", "fullscreen_hide", "fullscreen_under", "other"};
        // fullscreen and fullscreen_hide both map to Fullscreen_Hide, and an unrecognized style
        // gives None.
        PresentationStyle[] expected = {PresentationStyle.Dialog, PresentationStyle.Fullscreen_Hide,
                PresentationStyle.Fullscreen_Hide, PresentationStyle.Fullscreen_Under, PresentationStyle.None};
        for (int i = 0; i < styles.length; i++) {
            MarketingContent<MarketingContentModel> content = content("{'template_url':'u','presentation':{'style':'" + styles[i] + "'}}");
            assertEquals(expected[i], content.getMediator().getPresentationStyle(content));
        }
    }

    @Test
    public void badJsonGivesNoModel() {
        // A presentation given as a string instead of an object fails model parsing, so the
        // factory returns null and logs under the Peltabex tag.
        assertNull(content("{'template_url':'u','presentation':'dialog'}"));
        assertEquals("Failed to parse content model", ShadowLog.getLogsForTag("Peltabex").get(0).msg);
    }

    @Test
    public void contentViewInflatesTheLayoutAndItsCloseButtonDismisses() {
        MarketingContent<MarketingContentModel> content = content(MODEL);
        // The view loads the template url as soon as the content is created.
        assertEquals("https://t.example/t.html", shadowOf(web(content)).getLastLoadedUrl());
        // Clicking the close button is expected to post a DestroyEvent on the bus.
        content.getContentView().findViewById(R.id.peltabex_marketing_content_view_close_button).performClick();
        assertTrue(events.get(0) instanceof MarketingContentActions.DestroyEvent);
    }

    @Test
    public void displayAddsTheViewInADialogAndBackPressDismissesOnce() {
        MarketingContent<MarketingContentModel> content = content(MODEL);
        BillboardFragment fragment = show(content);
        // The content view is moved into the fragment's container and shown inside a dialog.
        assertSame(fragment.getContentViewContainer(), content.getContentView().getParent());
        assertTrue(fragment.getDialog().isShowing());
        float density = app.getResources().getDisplayMetrics().density;
        // The dialog width is the portrait layout's 300 dp in pixels, so a density of 1.5 gives
        // 450.
        assertEquals(Math.round(300 * density), fragment.getDialog().getWindow().getAttributes().width);
        fragment.getDialog().onBackPressed();
        // The second back press adds no event: only one DestroyEvent is posted, and the activity
        // finishes.
        fragment.getDialog().onBackPressed();
        assertEquals(1, events.size());
        assertTrue(fragment.getActivity().isFinishing());
    }

    @Test
    public void hideDestroysTheWebView() {
        MarketingContent<MarketingContentModel> content = content(MODEL);
        BillboardFragment fragment = show(content);
        // A DetachEvent for c1 empties the container and destroys the web view.
        peltabex.getCoreComponent().bus().post(new MarketingContentActions.DetachEvent("c1"));
        assertEquals(0, fragment.getContentViewContainer().getChildCount());
        assertTrue(shadowOf(web(content)).wasDestroyCalled());
    }

    // Template bridge

    @Test
    public void readyMarksLoadedAndFailedPostsLoadFailed() {
        MarketingContent<MarketingContentModel> content = content(MODEL);
        // contentReady marks the content as loaded.
        assertTrue(client(content).shouldOverrideUrlLoading(web(content), "up://contentReady"));
        assertTrue(content.isLoaded());
        // contentFailed posts a LoadFailedEvent, while an ordinary page url is not intercepted and
        // returns false.
        assertTrue(client(content).shouldOverrideUrlLoading(web(content), "up://contentFailed"));
        assertTrue(events.get(0) instanceof MarketingContent.LoadFailedEvent);
        assertFalse(client(content).shouldOverrideUrlLoading(web(content), "https://t.example/next.html"));
    }

    @Test
    public void actionObjectRunsAndCallsBack() {
        // A single action object runs, and the callback gets id 7 with null results and null
        // errors.
        assertEquals("javascript:peltabex.callback(\"7\", null, null)", send(content(MODEL), "action", "{'type':'destroy'}"));
        assertTrue(events.get(0) instanceof MarketingContentActions.DestroyEvent);
    }

    @Test
    public void actionArrayRunsEachAndCollectsErrors() {
        // Each array element is handled in turn: the unknown type and the non-object each add an
        // error entry, while destroy still runs, so one event is posted.
        assertEquals("javascript:peltabex.callback(\"7\", null, [{\"action\":{\"type\":\"nope\"},"
                        + "\"reason\":\"Exception thrown while processing Action\"},"
                        + "{\"reason\":\"Element is not a json object\",\"element\":5}])",
                send(content(MODEL), "action", "[{'type':'nope'},5,{'type':'destroy'}]"));
        assertEquals(1, events.size());
    }

    @Test
    public void badOptionsJsonIsReported() {
        // Options that are not valid JSON still get a callback, with the parse error among its
        // errors.
        assertTrue(send(content(MODEL), "action", "{bad").contains("{\"reason\":\"Failed to parse options json\""));
    }

    @Test
    public void userGetOfEachType() {
        // Results give the key, type and value of each get, in request order, with the attribute
        // values as they stand when the test begins.
        assertEquals("javascript:peltabex.callback(\"7\", [{\"key\":\"name\",\"type\":\"string\",\"value\":\"player\"},"
                        + "{\"key\":\"vip\",\"type\":\"bool\",\"value\":false},{\"key\":\"level\",\"type\":\"int\",\"value\":1},"
                        + "{\"key\":\"score\",\"type\":\"float\",\"value\":0.5},{\"key\":\"joined\",\"type\":\"date\",\"value\":1500000000}], null)",
                send(content(MODEL), "user", "[{'op':'get','type':'string','key':'name'},{'op':'get','type':'bool','key':'vip'},"
                        + "{'op':'get','type':'int','key':'level'},{'op':'get','type':'float','key':'score'},{'op':'get','type':'date','key':'joined'}]"));
    }

    @Test
    public void userSetWithTypeMismatchIsRefused() {
        // A string for an int key is refused with an error, while the next set with 5 succeeds, as
        // reading back through the connector shows.
        assertEquals("javascript:peltabex.callback(\"7\", null, [{\"attribute\":\"level\",\"type\":\"int\",\"value\":\"high\","
                        + "\"reason\":\"Type mismatch or unknown type: int\"}])",
                send(content(MODEL), "user", "[{'op':'set','type':'int','key':'level','value':'high'},{'op':'set','type':'int','key':'level','value':5}]"));
        assertEquals(5, new UserAttributeConnector(component.pauseableTimer().getActionContext()).getInteger("level").intValue());
    }

    @Test
    public void undeclaredUserAttributeIsReported() {
        // An undeclared key fails both ways: the get reports its error inside the results and the
        // set inside the errors.
        assertEquals("javascript:peltabex.callback(\"7\", [{\"key\":\"nope\",\"type\":\"string\",\"error\":\"" + UNKNOWN + "\"}], "
                        + "[{\"attribute\":\"nope\",\"type\":\"string\",\"value\":\"x\",\"reason\":\"" + UNKNOWN + "\"}])",
                send(content(MODEL), "user", "[{'op':'get','type':'string','key':'nope'},{'op':'set','type':'string','key':'nope','value':'x'}]"));
    }

    @Test
    public void userRequestLackingAFieldIsReported() {
        // The element without a type is skipped with an error, and the complete one still returns
        // its value.
        assertEquals("javascript:peltabex.callback(\"7\", [{\"key\":\"name\",\"type\":\"string\",\"value\":\"player\"}], "
                        + "[{\"reason\":\"Element lacks op, type or key\",\"element\":{\"op\":\"get\",\"key\":\"name\"}}])",
                send(content(MODEL), "user", "[{'op':'get','key':'name'},{'op':'get','type':'string','key':'name'}]"));
    }

    @Test
    public void contextIsInjectedAfterPageLoad() {
        MarketingContent<MarketingContentModel> content = content(MODEL);
        // Opt-out and a started session give the opt_out and session fields known values.
        PeltabexOptOutStatus.set(peltabex, true);
        PeltabexSessionInfo.startSession(peltabex);
        // The IO scheduler is replaced by an immediate one so that the context is built during
        // onPageFinished; the reset in finally gives later tests the normal scheduler back.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        try {
            client(content).onPageFinished(web(content), "https://t.example/t.html");
        } finally {
            RxJavaHooks.reset();
        }
        // The main looper is idled so that posted work runs before the evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web(content)).getLastEvaluatedJavascript();
        // The first argument is the model's context, and the second holds device and session
        // values.
        assertTrue(js, js.startsWith("javascript:peltabex.processContext({\"offer\":\"gems\"}, "));
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Expected keys in order: screen width and height in pixels, a partners array, session_num
        // 1, a positive session_start, the default locale and opt_out true.
        assertTrue(js, js.matches(".*\\(\\{\"screen.width\":" + metrics.widthPixels + ",\"screen.height\":"
                + metrics.heightPixels + ",\"partners\":\\[.*],\"session_num\":1,\"session_start\":[1-9]\\d*,"
                + "\"locale\":\"" + Locale.getDefault() + "\",\"opt_out\":true}\\)\\)"));
    }

    @Test
    public void usfUrlIsServedFromTheCache() throws IOException {
        MarketingContent<MarketingContentModel> content = content(MODEL);
        // The cache manager is reached through the timer's action context.
        CacheManager cache = component.pauseableTimer().getActionContext().mCacheManager;
        // Saving with the number 7 stores the file as 7a.png, the name the usf url uses.
        cache.saveFile("a.png", CacheManager.TTL_NEVER_EXPIRE, 7, "c", 10000, new ByteArrayInputStream("png".getBytes()));
        assertEquals("png", new String(client(content).shouldInterceptRequest(web(content), "usf://7a.png").getData().readAllBytes()));
        assertNull(client(content).shouldInterceptRequest(web(content), "usf://7b.png"));
    }

    // User attributes

    @Test
    public void connectorPutsAndGetsEachType() {
        UserAttributeConnector connector = new UserAttributeConnector(component.pauseableTimer().getActionContext());
        // Each put uses a type that matches the attribute, and each getter returns the same value.
        connector.put("name", "Ann");
        connector.put("vip", true);
        connector.put("level", 3);
        connector.put("score", 2.5f);
        connector.put("joined", new Date(1600000000000L));
        assertEquals("Ann", connector.getString("name"));
        assertTrue(connector.getBoolean("vip"));
        assertEquals(3, connector.getInteger("level").intValue());
        assertEquals(2.5f, connector.getFloat("score"), 0f);
        assertEquals(new Date(1600000000000L), connector.getDatetime("joined"));
    }

    @Test
    public void connectorRefusesUndeclaredKeys() {
        UserAttributeConnector connector = new UserAttributeConnector(component.pauseableTimer().getActionContext());
        // Reading an undeclared key, or putting an int to the string key name, throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> connector.getString("nope"));
        assertThrows(IllegalArgumentException.class, () -> connector.put("name", 1));
    }
}
