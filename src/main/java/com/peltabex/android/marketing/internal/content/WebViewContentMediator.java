/*
 * Prepares marketing content that is shown in a WebView inside a billboard fragment.
 * buildContentModel parses the campaign JSON into a model, and getDimensions and
 * getPresentationStyle then read that model's dialog layouts and style string. buildContentView
 * inflates a layout looked up by name, sends the close button to the "content_dismissed" action
 * and loads the template URL through a web view client that the subclass supplies. displayContent
 * puts that view into the fragment's container and fires "content_displayed"; hideContent later
 * removes it and destroys its WebView, so it relies on buildContentView having run for the same
 * content.
 */
package com.peltabex.android.marketing.internal.content;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.peltabex.android.marketing.PeltabexBillboard;
import com.peltabex.android.marketing.PeltabexBillboard.Dimensions;
import com.peltabex.android.marketing.PeltabexBillboard.Dimensions.LayoutOrientation;
import com.peltabex.android.marketing.PeltabexBillboard.PresentationStyle;
import com.peltabex.android.marketing.PeltabexContentMediator;
import com.peltabex.android.marketing.internal.UserAttributeConnector;
import com.peltabex.android.marketing.internal.billboard.BillboardFragment;
import com.peltabex.android.marketing.internal.billboard.BillboardManagementActivity;
import com.peltabex.android.marketing.internal.content.MarketingContentActions.MarketingContentActionContext;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The {@link WebViewContentMediator} class prepares the web view and drives creation of {@link MarketingContent}'s. It is an extension of {@link PeltabexContentMediator}.
 *
 * @see PeltabexContentMediator
 */
public abstract class WebViewContentMediator extends PeltabexContentMediator<MarketingContentModel> {

    public static final String CONTENT_PROVIDER = "peltabex";

    /**
     * These names are resolved at runtime with getIdentifier against the host package, so the
     * layout and view ids must exist under exactly these names.
     */
    static final String IDENTIFIER_WEB_VIEW = "peltabex_marketing_content_view_web_view";
    static final String IDENTIFIER_CLOSE_BUTTON = "peltabex_marketing_content_view_close_button";

    static final String LAYOUT_CONTENT_VIEW = "peltabex_marketing_content_view";

    /**
     * The constructor is package-private, so only classes in this package can subclass the
     * mediator.
     */
    WebViewContentMediator() {
    }

    @Override
    public Set<Dimensions> getDimensions(final MarketingContent<MarketingContentModel> content) {
        // The set holds at most one portrait and one landscape entry. An orientation counts only
        // when both sides are positive: portrait 300x0 is dropped, while landscape 480x320 is
        // kept.
        Set<Dimensions> dimensionsSet = new HashSet<>();
        MarketingContentModel.Presentation.DialogLayout dialogLayouts = content.getContentModel().getDialogLayouts();
        if (dialogLayouts != null) { // if dialogLayouts is null, we just return an empty dimension set
            if (dialogLayouts.portrait != null && dialogLayouts.portrait.w > 0 && dialogLayouts.portrait.h > 0) {
                dimensionsSet.add(new Dimensions(LayoutOrientation.Portrait, dialogLayouts.portrait.w, dialogLayouts.portrait.h));
            }
            if (dialogLayouts.landscape != null && dialogLayouts.landscape.w > 0 && dialogLayouts.landscape.h > 0) {
                dimensionsSet.add(new Dimensions(LayoutOrientation.Landscape, dialogLayouts.landscape.w, dialogLayouts.landscape.h));
            }
        }
        return dimensionsSet;
    }

    /** {@inheritDoc} Derived classes do what suits them. */
    @Override
    abstract public String getContentProvider();

    /**
     * No readiness check is made here; the template URL is loaded only when buildContentView runs.
     */
    @Override
    public boolean hasContentReady(final MarketingContent<MarketingContentModel> content) {
        return true;
    }

    @Override
    public PresentationStyle getPresentationStyle(final MarketingContent<MarketingContentModel> content) {

        // None is the fallback for a null or unrecognised style string; "dialog".equals(null) is
        // false, so a null string is handled without a check.
        PresentationStyle presentationStyle = PresentationStyle.None;
        String presentationType = content.getContentModel().getPresentationStyle();

        if( "dialog".equals(presentationType) ) {
            presentationStyle = PresentationStyle.Dialog;
        } else if( "fullscreen".equals(presentationType) || "fullscreen_hide".equals(presentationType) ) {
            presentationStyle = PresentationStyle.Fullscreen_Hide;
        } else if( "fullscreen_under".equals(presentationType) ) {
            presentationStyle = PresentationStyle.Fullscreen_Under;
        }

        return presentationStyle;
    }

    @Override
    public MarketingContentModel buildContentModel(final MarketingContent<MarketingContentModel> content, final MarketingContentActionContext actionContext, final JsonObject contentCampaign) {
        // On an IOException the error is logged and null is returned, so callers can receive a
        // null model.
        MarketingContentModel contentModel = null;
        try {
            contentModel = MarketingContentModel.from(contentCampaign, actionContext.mGson);
        } catch (IOException e) {
            actionContext.mLogger.e("Peltabex", "Failed to parse content model", e);
        }
        return contentModel;
    }

    /**
     * @return The content view to be displayed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View buildContentView(final MarketingContent<MarketingContentModel> content, final MarketingContentActionContext actionContext) {

        // getIdentifier returns 0 when no resource matches the name, and inflating id 0 fails with
        // a resource-not-found exception.
        int contentViewId = actionContext.mPeltabex.getResources().getIdentifier(LAYOUT_CONTENT_VIEW, "layout", actionContext.mPeltabex.getPackageName());
        // The layout is inflated without a parent; displayContent supplies MATCH_PARENT layout
        // params when it attaches the view.
        View contentView = LayoutInflater.from(actionContext.mPeltabex).inflate(contentViewId, null);

        int closeButtonId = actionContext.mPeltabex.getResources().getIdentifier(IDENTIFIER_CLOSE_BUTTON, "id", actionContext.mPeltabex.getPackageName());
        // Tapping close runs the same "content_dismissed" action that a back press triggers in
        // displayContent.
        contentView.findViewById(closeButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                content.executeActions("content_dismissed");
            }
        });

        // The connector is only handed to the subclass's web view client; it is not used directly
        // here.
        UserAttributeConnector connector = new UserAttributeConnector(actionContext);
        int webViewId = actionContext.mPeltabex.getResources().getIdentifier(IDENTIFIER_WEB_VIEW, "id", actionContext.mPeltabex.getPackageName());
        WebView webView = contentView.findViewById(webViewId);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so the template page can run its scripts; the annotation only
        // silences the lint warning for this call.
        webSettings.setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21. Compatibility mode lets an https page load
        // some http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A transparent background lets the container behind the view show through wherever the
        // page paints nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The client is set before loadUrl, so the first page load already goes through it.
        webView.setWebViewClient(createWebViewClient(content, actionContext, connector));
        webView.loadUrl(content.getContentModel().getTemplateUrl());
        return contentView;
    }

    /**
     * Subclasses decide which client handles page events and how it uses the action context and
     * connector.
     */
    abstract BaseWebViewClient createWebViewClient(final MarketingContent<MarketingContentModel> content, final MarketingContentActionContext actionContext, final UserAttributeConnector connector);

    @Override
    public void startManagement(final PeltabexBillboard.AttachParameters parameters, final MarketingContent<MarketingContentModel> content, final Context context) {
        BillboardManagementActivity.start(parameters, content, context);
    }

    @Override
    public void displayContent(final MarketingContent<MarketingContentModel> content, final FragmentManager fragmentManager, final BillboardFragment billboardFragment) {
        // MATCH_PARENT in both directions makes the content fill the fragment's container.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View contentView = content.getContentView();
        billboardFragment.getContentViewContainer().addView(contentView, layoutParams);
        billboardFragment.setBackPressHandler(new BillboardFragment.BackPressHandler() {
            // The flag makes "content_dismissed" run at most once for each displayContent call,
            // however often back is pressed. Returning true consumes every back press, so back
            // never closes the fragment directly.
            private boolean mIsDismissed;

            @Override
            public boolean onBackPress() {
                if (!mIsDismissed) {
                    content.executeActions("content_dismissed");
                    mIsDismissed = true;
                }
                return true;
            }
        });

        // The fragment is shown only if it is not already added, so calling this again with the
        // same fragment does not show it twice.
        if (!billboardFragment.isAdded()) {
            billboardFragment.show(fragmentManager, null);
        }

        // The displayed action fires after the view is attached and showing the fragment has been
        // requested.
        content.executeActions("content_displayed");
    }

    @Override
    public void hideContent(final MarketingContent<MarketingContentModel> content,
            final FragmentManager fragmentManager, final BillboardFragment billboardFragment) {
        // The view is first detached from the container. The WebView is then found through the
        // content's own view, using the activity's package name, and destroyed, so this content
        // view cannot be displayed again.
        billboardFragment.getContentViewContainer().removeAllViews();
        View contentView = content.getContentView();
        int webViewId = billboardFragment.getResources().getIdentifier(IDENTIFIER_WEB_VIEW, "id",
                billboardFragment.getActivity().getPackageName());
        WebView webView = contentView.findViewById(webViewId);
        webView.destroy();
    }
}
