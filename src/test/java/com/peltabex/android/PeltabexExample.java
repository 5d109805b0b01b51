package com.peltabex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonParser;
import com.peltabex.android.analytics.configuration.PeltabexConfiguration;
import com.peltabex.android.marketing.PeltabexBillboard;
import com.peltabex.android.marketing.PeltabexData;
import com.peltabex.android.marketing.internal.billboard.BillboardManagementService;
import com.peltabex.android.marketing.internal.content.MarketingContentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the game app that hosts the SDK, with Robolectric as the Android host.
 * Run: mvn -B -ntp test -Dtest=PeltabexExample
 */
@RunWith(RobolectricTestRunner.class)
public class PeltabexExample {
    private PeltabexData data;

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        PeltabexContext peltabex = Peltabex.createContext(app);

        // The server's partners configuration, stored as the SDK receives it
        peltabex.getDataStore().store(new PeltabexConfiguration("peltabex.configuration.marketplace.partners",
                "{\"partners\":[{\"partner_name\":\"fuse\",\"partner_data\":{\"game_id\":\"game-42\",\"sdk_plugin\":\"unity:5\"}}]}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        factory.create(new JsonParser().parse("{\"id\":\"offer-1\",\"scope\":\"main_menu\",\"content_provider\":\"no_view\","
                + "\"triggers\":{\"close\":[{\"type\":\"destroy\"}]},\"data\":{\"dispatch\":{\"content_dismissed\":\"close\"}}}").getAsJsonObject());
        ServiceController<BillboardManagementService> service = Robolectric.buildService(BillboardManagementService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        System.out.println("billboard service running: " + !shadowOf(service.get()).isStoppedBySelf());
        // The player dismisses the offer: the app records it on the content's data
        data.recordDismissEvent();
        System.out.println("billboard service stopped: " + shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
