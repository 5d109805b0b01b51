/*
 * Runs the SDK end to end in a Robolectric app. It stores a partners configuration so the
 * ad-mediation SDK starts with its game id. It then builds three contents through the marketing
 * content factory (a no-view offer, a mediated ad and a web-view dialog), each shown in a
 * billboard of its scope, and prints what happens. Several steps post work to the main looper,
 * which the test idles so that this work runs before the prints.
 */
package com.peltabex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import air.au.com.metro.BribeRiaToDie2.R;

import com.google.gson.JsonParser;
import com.peltabex.android.analytics.configuration.PeltabexConfiguration;
import com.peltabex.android.marketing.PeltabexBillboard;
import com.peltabex.android.marketing.PeltabexData;
import com.peltabex.android.marketing.internal.billboard.BillboardManagementService;
import com.peltabex.android.marketing.internal.billboard.BillboardManagementActivity;
import com.peltabex.android.marketing.internal.content.MarketingContent;
import com.peltabex.android.marketing.internal.content.MarketingContentFactory;

import com.peltabex.mediation.FuseSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game app that hosts the SDK, with Robolectric as the Android host.
 * Run: mvn -B -ntp test -Dtest=PeltabexExample
 */
@RunWith(RobolectricTestRunner.class)
public class PeltabexExample {
    /**
     * Captured from the main_menu billboard's onData so that the test can later record a dismiss
     * on that content's data.
     */
    private PeltabexData data;

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The ad server's zones, as the stand-in ad-mediation SDK is told of them
        FuseSDK.reset();
        // reset clears the ad-mediation SDK class's state, and the zone set here is the one that
        // the ad content's model names later.
        FuseSDK.setZone("rewarded_video", true, true);
        PeltabexContext peltabex = Peltabex.createContext(app);

        // The server's partners configuration, stored as the SDK receives it
        peltabex.getDataStore().store(new PeltabexConfiguration("peltabex.configuration.marketplace.partners",
                "{\"partners\":[{\"partner_name\":\"fuse\",\"partner_data\":{\"game_id\":\"game-42\",\"sdk_plugin\":\"unity:5\"}}]}"));
        Robolectric.buildActivity(Activity.class).setup();
        // Runs the tasks posted to the main looper, such as data store fetch answers, before the
        // prints read their effects.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ad SDK started: platform=" + FuseSDK.getPlatform() + " gameId=" + FuseSDK.getGameId());
        System.out.println("partners: " + peltabex.getCoreComponent().gson().toJson(peltabex.getSchema().getValueFor("partners")));

        // A billboard, then a no-view content for its scope, which is destroyed by its "close" trigger
        PeltabexBillboard.create(peltabex, "main_menu", new PeltabexBillboard.Handler() {
            public PeltabexBillboard.AttachParameters onAttach(String scope) {
                System.out.println("billboard " + scope + ": content attached");
                return new PeltabexBillboard.AttachParameters();
            }

            public void onData(PeltabexData contentData) {
                data = contentData;
            }

            public void onDetach() {
                System.out.println("billboard main_menu: content detached");
            }
        });
        MarketingContentFactory factory = ((PeltabexMarketingExtension) peltabex.getPeltabexExtension(
                PeltabexMarketingExtension.EXTENSION_NAME)).getComponent().contentFactory();
        // The dispatch block maps the "content_dismissed" event to the "close" trigger, whose
        // destroy action removes the offer when the dismiss is recorded below.
        factory.create(new JsonParser().parse("{\"id\":\"offer-1\",\"scope\":\"main_menu\",\"content_provider\":\"no_view\","
                + "\"triggers\":{\"close\":[{\"type\":\"destroy\"}]},\"data\":{\"dispatch\":{\"content_dismissed\":\"close\"}}}").getAsJsonObject());
        // The billboard service that the SDK asked to start is taken from the app's next started
        // service intent and driven by hand through create and startCommand.
        ServiceController<BillboardManagementService> service = Robolectric.buildService(BillboardManagementService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        System.out.println("billboard service running: " + !shadowOf(service.get()).isStoppedBySelf());
        // The player dismisses the offer: the app records it on the content's data
        data.recordDismissEvent();
        // Prints whether the service stopped itself after the dismiss destroyed the content.
        System.out.println("billboard service stopped: " + shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        // A mediated ad shown as content: it is rewarded, and its reward trigger destroys it
        billboard(peltabex, "rewards");
        // The model names the zone and maps a dismiss with reward to the "content_rewarded"
        // trigger; that trigger and a plain dismiss both destroy the ad, and "content_displayed"
        // has no actions.
        factory.create(new JsonParser().parse("{\"id\":\"ad-1\",\"scope\":\"rewards\",\"content_provider\":\"fuse\","
                + "\"model\":{\"zone\":\"rewarded_video\",\"trigger_content_dismissed_with_reward\":\"content_rewarded\"},"
                + "\"triggers\":{\"content_displayed\":[],\"content_rewarded\":[{\"type\":\"destroy\"}],"
                + "\"content_dismissed\":[{\"type\":\"destroy\"}]}}").getAsJsonObject());
        // The activity that the SDK started for the ad is built from the app's next started
        // activity intent.
        Robolectric.buildActivity(BillboardManagementActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Prints only the content log lines about the ad, which show the triggers that ran for it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MarketingContent")) {
            if (item.msg.contains("id=ad-1")) {
                System.out.println("ran: " + item.msg);
            }
        }

        // A web-view content in a dialog; its page answers through the template bridge (Robolectric's
        // WebView loads nothing, so this plays the page)
        MarketingContent<?> popup = factory.create(new JsonParser().parse("{\"id\":\"offer-2\",\"scope\":\"popup\","
                + "\"content_provider\":\"flexible\",\"model\":{\"template_url\":\"file:///android_asset/offer.html\","
                + "\"presentation\":{\"style\":\"dialog\",\"dialog_layouts\":{\"portrait\":{\"w\":300,\"h\":250}}}},"
                + "\"triggers\":{\"content_dismissed\":[{\"type\":\"destroy\"}]}}").getAsJsonObject());
        // The billboard for this scope is made after the content that targets it.
        billboard(peltabex, "popup");
        // The web view is found inside the view that the mediator built for the content.
        WebView page = popup.getContentView().findViewById(R.id.peltabex_marketing_content_view_web_view);
        // The page reports that it is ready before the activity that shows it is built.
        page("up://contentReady", page);
        Robolectric.buildActivity(BillboardManagementActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Request 1 batches two operations: set the int "level" to 7, then read it back.
        page("up://user?callback=1&options=" + options("[{\"op\":\"set\",\"type\":\"int\",\"key\":\"level\",\"value\":7},"
                + "{\"op\":\"get\",\"type\":\"int\",\"key\":\"level\"}]"), page);
        // Request 2 asks the bridge to run a destroy action on the content.
        page("up://action?callback=2&options=" + options("{\"type\":\"destroy\"}"), page);
    }

    /**
     * Makes a billboard that prints its attach and detach and ignores the content data.
     */
    private static void billboard(PeltabexContext peltabex, final String name) {
        PeltabexBillboard.create(peltabex, name, new PeltabexBillboard.Handler() {
            public PeltabexBillboard.AttachParameters onAttach(String scope) {
                System.out.println("billboard " + scope + ": content attached");
                return new PeltabexBillboard.AttachParameters();
            }

            public void onData(PeltabexData contentData) {
            }

            public void onDetach() {
                System.out.println("billboard " + name + ": content detached");
            }
        });
    }

    /** Sends a request of the page to the bridge and prints the script the bridge evaluated back. */
    private static void page(String url, WebView page) {
        // Hands the URL straight to the view's client, as a navigation of the page would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        System.out.println("page " + url.replaceAll("&options=.*", "") + " -> " + shadowOf(page).getLastEvaluatedJavascript());
    }

    private static String options(String json) {
        // Encodes the JSON bytes as Base64 without line breaks, then URL-encodes the result so
        // that "+", "/" and "=" survive in the query string.
        return Uri.encode(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
    }
}
