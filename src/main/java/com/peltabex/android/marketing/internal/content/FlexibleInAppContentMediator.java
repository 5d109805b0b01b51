/*
 * Web-view mediator for the flexible content provider. It reports its provider name and, for each
 * content, builds a FlexibleContentTemplateWebViewClient wired with the action context's bus, Gson
 * and logger.
 */
package com.peltabex.android.marketing.internal.content;

import com.peltabex.android.PeltabexMarketingExtension;
import com.peltabex.android.marketing.internal.UserAttributeConnector;
import com.peltabex.android.marketing.internal.content.MarketingContentActions.MarketingContentActionContext;

/**
 * Mediator for web-view content whose template page talks to the SDK through
 * {@link FlexibleContentTemplateWebViewClient}.
 */
public class FlexibleInAppContentMediator extends WebViewContentMediator {

    public static final String CONTENT_PROVIDER = "flexible";

    FlexibleInAppContentMediator() {
    }

    @Override
    public String getContentProvider() {
        return CONTENT_PROVIDER;
    }

    @Override
    BaseWebViewClient createWebViewClient(final MarketingContent<MarketingContentModel> content, final MarketingContentActionContext actionContext, final UserAttributeConnector connector) {
        // The marketing extension must be registered on the context, since its component supplies
        // the content factory given to the client.
        PeltabexMarketingExtension marketing = (PeltabexMarketingExtension) actionContext.mPeltabex.getPeltabexExtension(PeltabexMarketingExtension.EXTENSION_NAME);
        return new FlexibleContentTemplateWebViewClient(content, actionContext.mBus, actionContext.mGson,
                actionContext.mPeltabex.getCoreComponent().jsonParser(), actionContext.mLogger,
                marketing.getComponent().contentFactory(), connector, actionContext);
    }
}
