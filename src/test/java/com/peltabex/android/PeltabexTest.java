/*
 * Robolectric tests for context creation and partner configuration. They check that createContext
 * returns one shared context per application, and that extensions declared in the application's
 * manifest metadata are built, or left out when their class is missing. They also check that
 * configuration stored under SCOPE reaches partners added through the marketplace extension's API.
 * Each partner is a TestPartner that records what it receives, and messages logged under the
 * PartnerManager tag are read by index to check each kind of parse failure. The last test
 * serializes the schema's partners value to see how registered partners are reported.
 */
package com.peltabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.peltabex.android.analytics.configuration.PeltabexConfiguration;
import com.peltabex.android.marketplace.internal.partner.PeltabexPartner;
import com.peltabex.android.marketplace.internal.partner.PeltabexPartnerInitializer;
import com.peltabex.android.persistence.PeltabexDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeltabexTest {
    /**
     * Scope the partner manager reacts to; a store under any other scope is expected to add
     * nothing to a partner's received list.
     */
    private static final String SCOPE = "peltabex.configuration.marketplace.partners";

    /** A partner as an app hands one in: it records the configuration it receives. */
    static class TestPartner implements PeltabexPartner, PeltabexPartnerInitializer {
        final String name;
        final List<String> received = new ArrayList<>();

        TestPartner(String name) {
            this.name = name;
        }

        /**
         * Returning itself as the initializer means configuration pushes land in received on this
         * same object.
         */
        public PeltabexPartnerInitializer getInitializer() { return this; }
        public String getName() { return name; }
        public String getVersion() { return "1.2"; }
        /**
         * Feeds the schema's initialized flag, which stays false until at least one configuration
         * has arrived.
         */
        public boolean isInitialized() { return !received.isEmpty(); }
        /**
         * A single fixed key lets the schema test match the reflected_properties array as an exact
         * string.
         */
        public List<String> getReflectedPropertyKeys() { return Collections.singletonList("sdk.key"); }
        public void onPartnerInitConfig(String partnerName, JsonElement partnerData) {
            // Each call is recorded as name=json, so partner a given {"k":1} becomes a={"k":1},
            // and order and count can be asserted.
            received.add(partnerName + "=" + partnerData);
        }
    }

    /**
     * Looks the extension up by its name and casts it, so a different type registered under that
     * name would fail the cast.
     */
    private static PeltabexMarketplaceExtension marketplace(PeltabexContext peltabex) {
        return (PeltabexMarketplaceExtension) peltabex.getPeltabexExtension(PeltabexMarketplaceExtension.EXTENSION_NAME);
    }

    @Test
    public void createContextResolvesInjectsAndCreatesDeclaredExtensions() {
        PeltabexContext peltabex = Peltabex.createContext(RuntimeEnvironment.getApplication());
        // A second call with the same application is expected to hand back the identical instance.
        assertSame(peltabex, Peltabex.createContext(RuntimeEnvironment.getApplication()));
        PeltabexMarketplaceExtension marketplace = marketplace(peltabex);
        assertNotNull(marketplace.getComponent());
        assertNotNull(marketplace.getApi());
        assertTrue(peltabex.getSchema().availableKeys().contains("partners"));
        // A name that was never declared gives null rather than an error.
        assertNull(peltabex.getPeltabexExtension("com.peltabex.extension.none"));
    }

    @Test
    public void declaredExtensionWithAMissingClassIsLeftOut() {
        // The metadata entry naming an absent class is added before the context is created, so it
        // is among the declarations read at creation.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("com.peltabex.extension.broken", "com.example.Missing");
        PeltabexContext peltabex = Peltabex.createContext(RuntimeEnvironment.getApplication());
        // The other declared extensions must still be built even though the broken one cannot be.
        assertNotNull(peltabex.getPeltabexExtension(PeltabexMarketingExtension.EXTENSION_NAME).getComponent());
        assertNull(peltabex.getPeltabexExtension("com.peltabex.extension.broken"));
    }

    @Test
    public void partnersConfigurationStoredBeforeOrAfterStartReachesNamedPartners() {
        // Configuration is written through a separate store before any context exists, and must
        // still reach a partner added after the context starts.
        PeltabexDataStore early = new PeltabexDataStore(RuntimeEnvironment.getApplication(), new Gson());
        early.store(new PeltabexConfiguration(SCOPE, "{\"partners\":[{\"partner_name\":\"a\",\"partner_data\":{\"k\":1}}]}"));
        PeltabexContext peltabex = Peltabex.createContext(RuntimeEnvironment.getApplication());
        TestPartner partner = new TestPartner("a");
        marketplace(peltabex).getApi().addPartner(partner);
        // The main looper is idled before checking so that work posted there has run; the later
        // stores are checked with no idle in between.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("a={\"k\":1}"), partner.received);

        // A store under another scope must not reach partner a, which the size check of two below
        // confirms.
        peltabex.getDataStore().store(new PeltabexConfiguration("other.scope", "{\"partners\":[{\"partner_name\":\"a\"}]}"));
        // Of these three entries, only the first is a valid object for a registered partner, so
        // received gains just a=2; a parse failure is still expected as the first log message.
        peltabex.getDataStore().store(new PeltabexConfiguration(SCOPE,
                "{\"partners\":[{\"partner_name\":\"a\",\"partner_data\":2},[1],{\"partner_name\":\"unknown\"}]}"));
        assertEquals("a=2", partner.received.get(1));
        assertEquals(2, partner.received.size());
        // Log messages are read by index, so these three checks depend on the order of the stores
        // in this test.
        assertTrue(ShadowLog.getLogsForTag("PartnerManager").get(0).msg.startsWith("Failed to parse partner config"));

        // Text that is not JSON and an object without partners give two different messages, at
        // indexes 1 and 2.
        peltabex.getDataStore().store(new PeltabexConfiguration(SCOPE, "{bad"));
        assertTrue(ShadowLog.getLogsForTag("PartnerManager").get(1).msg.startsWith("Failed to parse list of partners"));
        peltabex.getDataStore().store(new PeltabexConfiguration(SCOPE, "{}"));
        assertTrue(ShadowLog.getLogsForTag("PartnerManager").get(2).msg.startsWith("No list of partners"));
    }

    @Test
    public void partnersBlockIsReadThroughTheSchema() {
        PeltabexContext peltabex = Peltabex.createContext(RuntimeEnvironment.getApplication());
        marketplace(peltabex).getApi().addPartner(new TestPartner("a"));
        // The schema value is serialized with the context's own Gson, so fields come out under the
        // names the schema uses.
        String partners = peltabex.getCoreComponent().gson().toJson(peltabex.getSchema().getValueFor("partners"));
        // initialized is false here because this partner never receives any configuration in this
        // test.
        assertTrue(partners.contains("{\"partner_name\":\"a\",\"version\":\"1.2\",\"reflected_properties\":[\"sdk.key\"],"
                + "\"initialized\":false}"));
        // The declared mediation extension joins as partner "fuse".
        assertTrue(partners.contains("{\"partner_name\":\"fuse\","));
    }
}
