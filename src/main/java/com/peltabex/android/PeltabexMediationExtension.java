/*
 * Mediation extension whose onCreate registers its injected Mediation object as a partner on the
 * marketplace extension's API, but only when that extension is found on the context. onResolve
 * builds the extension's Dagger component from a BaseMediationModule that wraps the same context.
 */
package com.peltabex.android;

import com.peltabex.android.mediation.internal.BaseMediationModule;
import com.peltabex.android.mediation.internal.DaggerMediationComponent;
import com.peltabex.android.mediation.internal.Mediation;

import javax.inject.Inject;

/**
 * Implements {@link com.peltabex.android.PeltabexExtension} for {@link com.peltabex.android.Peltabex}
 * to start using mediation.
 */
public class PeltabexMediationExtension extends PeltabexExtension<PeltabexMediationComponent, Void> {
    /**
     * Extension name for mediation.
     */
    public static final String EXTENSION_NAME = "com.peltabex.extension.mediation";

    /**
     * onCreate passes this field to addPartner without checking it, so injection has to happen
     * before onCreate runs.
     */
    @Inject
    Mediation mMediation;

    PeltabexMediationExtension() {
    }

    @Override
    protected void onCreate(PeltabexContext peltabex) {
        PeltabexMarketplaceExtension marketplace = (PeltabexMarketplaceExtension) peltabex.getPeltabexExtension(PeltabexMarketplaceExtension.EXTENSION_NAME);
        // Without the marketplace extension the partner is never added, and onCreate does nothing
        // else.
        if (marketplace != null) {
            marketplace.getApi().addPartner(mMediation);
        }
    }

    @Override
    protected PeltabexMediationComponent onResolve(PeltabexContext peltabex) {
        // A new component is built on each call, with the context handed to the module.
        return DaggerMediationComponent.builder()
                .baseMediationModule(new BaseMediationModule(peltabex))
                .build();
    }
}
