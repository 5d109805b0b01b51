/*
 * Base web view client for one web-view content. It holds the content along with the bus, JSON
 * tools, logger, content factory and user-attribute connector that subclasses use to answer the
 * page. Its own URL handling only logs each request and returns false.
 */
package com.peltabex.android.marketing.internal.content;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.peltabex.android.logger.PeltabexLogger;
import com.peltabex.android.marketing.internal.UserAttributeConnector;
import com.squareup.otto.Bus;

/**
 * The web view client of a web-view content, holding what its page's requests are answered with.
 * URLs a subclass doesn't handle are passed on to the web view, which loads them.
 */
class BaseWebViewClient extends WebViewClient {
    private static final String LOG_TAG = BaseWebViewClient.class.getSimpleName();

    /**
     * The content this client serves; its id tags each log line.
     */
    final MarketingContent<MarketingContentModel> mMarketingContent;
    final Bus mBus;
    final Gson mGson;
    final JsonParser mJsonParser;
    final PeltabexLogger mLogger;
    final MarketingContentFactory mMarketingContentFactory;
    /**
     * Stored for subclasses; this class itself reads only the content and the logger.
     */
    final UserAttributeConnector mUserAttributeConnector;

    BaseWebViewClient(MarketingContent<MarketingContentModel> marketingContent, Bus bus, Gson gson,
                      JsonParser jsonParser, PeltabexLogger logger,
                      MarketingContentFactory marketingContentFactory,
                      UserAttributeConnector userAttributeConnector) {
        mMarketingContent = marketingContent;
        mBus = bus;
        mGson = gson;
        mJsonParser = jsonParser;
        mLogger = logger;
        mMarketingContentFactory = marketingContentFactory;
        mUserAttributeConnector = userAttributeConnector;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        mLogger.d(LOG_TAG, "Loading url=" + url + " id=" + mMarketingContent.getId());
        return false;
    }
}
