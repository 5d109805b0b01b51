/*
 * Mediates content that has no view of its own. The model carries no data, and building the view
 * immediately reports the content as loaded and returns null. Displaying and hiding do nothing,
 * readiness is always true, and management is delegated to BillboardManagementService.
 */
package com.peltabex.android.marketing.internal.content;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.peltabex.android.marketing.PeltabexBillboard;
import com.peltabex.android.marketing.PeltabexContentMediator;
import com.peltabex.android.marketing.internal.billboard.BillboardFragment;
import com.peltabex.android.marketing.internal.billboard.BillboardManagementService;

public class NoViewContentMediator extends PeltabexContentMediator<NoViewContentMediator.Model> {

    /**
     * Identifier returned by getContentProvider for this kind of content.
     */
    public static final String CONTENT_PROVIDER = "no_view";

    /**
     * Package-private, so only code in this package can create the mediator.
     */
    NoViewContentMediator() {
    }

    @Override
    public Model buildContentModel(MarketingContent<Model> marketingContent,
                                      MarketingContentActions.MarketingContentActionContext actionContext,
                                      JsonObject extraOptions) {
        return new Model();
    }

    @Override
    public View buildContentView(MarketingContent<Model> marketingContent,
                                    MarketingContentActions.MarketingContentActionContext actionContext) {
        // There is nothing to load, so the loaded event goes onto the action context's bus at
        // once, and anything waiting on loading can proceed.
        marketingContent.markLoaded(actionContext.mBus);
        return null;
    }

    @Override
    public void displayContent(MarketingContent<Model> marketingContent,
                                  FragmentManager fragmentManager,
                                  BillboardFragment billboardFragment) {
        // nothing to display for an empty view
    }

    @Override
    public void hideContent(MarketingContent<Model> marketingContent,
                               FragmentManager fragmentManager, BillboardFragment billboardFragment) {
        // nothing to hide for an empty view
    }

    @Override
    public boolean hasContentReady(MarketingContent<Model> marketingContent) {
        // an empty view is always ready
        return true;
    }

    @Override
    public String getContentProvider() {
        return CONTENT_PROVIDER;
    }

    @Override
    public void startManagement(PeltabexBillboard.AttachParameters attachParameters,
                                   MarketingContent<Model> marketingContent, Context context) {
        BillboardManagementService.start(marketingContent, context);
    }

    /**
     * Empty on purpose of the type parameter. buildContentModel returns a fresh instance for every
     * piece of content.
     */
    static class Model {
    }
}
