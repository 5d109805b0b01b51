/*
 * Subclasses define, for content of the provider named by getContentProvider, how its model and
 * view are built, how it is shown in and hidden from a billboard fragment, whether it is ready,
 * and how it is managed once attached. The static register method hands a mediator to the
 * marketing extension's content factory.
 */
package com.peltabex.android.marketing;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.peltabex.android.PeltabexContext;
import com.peltabex.android.PeltabexMarketingExtension;
import com.peltabex.android.marketing.internal.billboard.BillboardFragment;
import com.peltabex.android.marketing.internal.content.MarketingContent;
import com.peltabex.android.marketing.internal.content.MarketingContentActions;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds, shows and manages the marketing content of one content provider.
 *
 * @param <T> the content's model
 */
public abstract class PeltabexContentMediator<T> {

    /**
     * @return the model, or null to drop the content
     */
    public abstract T buildContentModel(MarketingContent<T> content,
                                        MarketingContentActions.MarketingContentActionContext actionContext,
                                        JsonObject modelData);

    public abstract View buildContentView(MarketingContent<T> content,
                                          MarketingContentActions.MarketingContentActionContext actionContext);

    public abstract void displayContent(MarketingContent<T> content, FragmentManager fragmentManager,
                                        BillboardFragment billboardFragment);

    public abstract void hideContent(MarketingContent<T> content, FragmentManager fragmentManager,
                                     BillboardFragment billboardFragment);

    public abstract boolean hasContentReady(MarketingContent<T> content);

    public abstract String getContentProvider();

    public abstract void startManagement(PeltabexBillboard.AttachParameters attachParameters,
                                         MarketingContent<T> content, Context context);

    /**
     * Returns a new empty set on each call, so by default content declares no dimensions;
     * subclasses override it to list sizes and orientations.
     */
    public Set<PeltabexBillboard.Dimensions> getDimensions(MarketingContent<T> content) {
        return new HashSet<>();
    }

    /**
     * None by default; subclasses override it to choose the dialog style or one of the fullscreen
     * styles.
     */
    public PeltabexBillboard.PresentationStyle getPresentationStyle(MarketingContent<T> content) {
        return PeltabexBillboard.PresentationStyle.None;
    }

    /**
     * Files the mediator under its content provider with the marketing extension, if declared.
     */
    public static void register(PeltabexContext peltabex, PeltabexContentMediator<?> mediator) {
        PeltabexMarketingExtension marketing = (PeltabexMarketingExtension) peltabex.getPeltabexExtension(PeltabexMarketingExtension.EXTENSION_NAME);
        // When no marketing extension is declared, the mediator is dropped with no error.
        if (marketing != null) {
            marketing.getComponent().contentFactory().register(mediator);
        }
    }
}
