/*
 * Runs one content's presentation in its own activity. start() launches it with only the content's
 * id. onCreate looks the content up in the marketing extension's content store, hands it to the
 * content's mediator together with a fresh BillboardFragment, and then listens on the shared bus.
 * When a destroy or detach event names its content, it hides the content through the mediator,
 * tells the billboard's handler, posts BillboardDetachEvent so the manager can attach the next
 * content, and finishes.
 */
package com.peltabex.android.marketing.internal.billboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.peltabex.android.Peltabex;
import com.peltabex.android.PeltabexContext;
import com.peltabex.android.PeltabexMarketingExtension;
import com.peltabex.android.marketing.PeltabexBillboard;
import com.peltabex.android.marketing.internal.content.MarketingContent;
import com.peltabex.android.marketing.internal.content.MarketingContentActions;
import com.squareup.otto.Subscribe;

/**
 * Shows one content through its mediator in a {@link BillboardFragment}. On the content's destroy
 * or detach event it hides it, detaches the billboard and finishes.
 */
public class BillboardManagementActivity extends Activity {
    static final String INTENT_EXTRA_MARKETING_CONTENT_ID = "marketingContentId";

    private PeltabexContext mPeltabex;
    private MarketingContent<?> mContent;
    private BillboardFragment mFragment;

    public static void start(PeltabexBillboard.AttachParameters parameters, MarketingContent<?> content, Context context) {
        // Only the content's id is passed, so the content must still be in the store when onCreate
        // runs. NEW_TASK lets a context that is not an activity start it.
        context.startActivity(new Intent(context, BillboardManagementActivity.class)
                .putExtra(INTENT_EXTRA_MARKETING_CONTENT_ID, content.getId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PeltabexContext peltabex = Peltabex.createContext(this);
        PeltabexMarketingExtension marketing = (PeltabexMarketingExtension) peltabex.getPeltabexExtension(PeltabexMarketingExtension.EXTENSION_NAME);
        String contentId = getIntent().getStringExtra(INTENT_EXTRA_MARKETING_CONTENT_ID);
        // If the extension, the id or the stored content is missing, the activity finishes at once
        // and never registers on the bus.
        if (marketing != null && contentId != null) {
            mContent = marketing.getComponent().contentStore().get(contentId);
        }
        if (mContent == null) {
            finish();
            return;
        }
        // Set only after the lookup succeeds, which is why onDestroy checks it for null before
        // unregistering.
        mPeltabex = peltabex;
        mPeltabex.getCoreComponent().bus().register(this);
        mFragment = new BillboardFragment();
        mFragment.setContentViewContainer(new FrameLayout(this));
        display(mContent);
    }

    private <T> void display(MarketingContent<T> content) {
        // The presentation is set first, so the fragment has its style and size before the
        // mediator shows it.
        mFragment.setPresentation(content.getMediator().getPresentationStyle(content), content.getMediator().getDimensions(content));
        content.getMediator().displayContent(content, getFragmentManager(), mFragment);
    }

    private <T> void hide(MarketingContent<T> content) {
        content.getMediator().hideContent(content, getFragmentManager(), mFragment);
    }

    @Subscribe
    public void handleActionEvent(MarketingContentActions.DestroyEvent event) {
        // Events for other contents are ignored. mContent is null once detach has run, so a later
        // event for the same id does nothing.
        if (mContent != null && mContent.getId().equals(event.mId)) {
            detach();
        }
    }

    @Subscribe
    public void handleActionEvent(MarketingContentActions.DetachEvent event) {
        if (mContent != null && mContent.getId().equals(event.mId)) {
            detach();
        }
    }

    private void detach() {
        // mContent is cleared first so a second destroy or detach event can't run this again; the
        // local copy keeps the content for the hide and the handler call.
        MarketingContent<?> content = mContent;
        mContent = null;
        hide(content);
        content.getBoundBillboard().getHandler().onDetach();
        // Lets the manager's onBillboardDetached try to attach the next ready content to each
        // billboard.
        mPeltabex.getCoreComponent().bus().post(new BillboardManagerImpl.BillboardDetachEvent());
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mPeltabex != null) {
            mPeltabex.getCoreComponent().bus().unregister(this);
        }
        super.onDestroy();
    }
}
