/*
 * Hosts a content's view in a dialog fragment. The caller hands in a container with
 * setContentViewContainer and the presentation with setPresentation before the fragment is shown.
 * onCreateView returns that container, and onStart sizes the dialog's window from the stored
 * dimensions that match the current orientation. Back presses go first to the handler set with
 * setBackPressHandler, and the dialog closes normally only when there is no handler or it returns
 * false.
 */
package com.peltabex.android.marketing.internal.billboard;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peltabex.android.marketing.PeltabexBillboard.Dimensions;
import com.peltabex.android.marketing.PeltabexBillboard.PresentationStyle;

import java.util.HashSet;
import java.util.Set;

/**
 * The dialog a content is shown in: a container for the content's view, and back presses handed
 * to the content's handler.
 */
public class BillboardFragment extends DialogFragment {
    /**
     * Handed in before the view is created; if it is still null, onCreateView makes an empty
     * FrameLayout so a view is always returned.
     */
    private ViewGroup mContentViewContainer;
    private BackPressHandler mBackPressHandler;
    /**
     * Starts empty, so a fragment shown without setPresentation fills the screen.
     */
    private Set<Dimensions> mDialogDimensions = new HashSet<>();

    public interface BackPressHandler {
        /**
         * @return true when the back press was handled
         */
        boolean onBackPress();
    }

    void setContentViewContainer(ViewGroup contentViewContainer) {
        mContentViewContainer = contentViewContainer;
    }

    public ViewGroup getContentViewContainer() {
        return mContentViewContainer;
    }

    public void setBackPressHandler(BackPressHandler backPressHandler) {
        mBackPressHandler = backPressHandler;
    }

    /**
     * A dialog takes the size its content gives for the current orientation, in dp; other
     * presentations, and a dialog without that size, fill the screen.
     */
    void setPresentation(PresentationStyle presentationStyle, Set<Dimensions> dimensions) {
        // Only the Dialog style keeps its dimensions. setStyle takes effect only if this runs
        // before the dialog is created.
        mDialogDimensions = presentationStyle == PresentationStyle.Dialog ? dimensions : new HashSet<Dimensions>();
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both start as MATCH_PARENT, so the window fills the screen unless an entry matches the
        // orientation.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        Dimensions.LayoutOrientation orientation = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? Dimensions.LayoutOrientation.Landscape : Dimensions.LayoutOrientation.Portrait;
        float density = getResources().getDisplayMetrics().density;
        // If several entries share the orientation, the last one in the set's iteration order
        // wins. Example: a 300 by 250 dp entry on a screen with density 2.0 gives a window of 600
        // by 500 pixels.
        for (Dimensions dimensions : mDialogDimensions) {
            if (dimensions.orientation == orientation) {
                width = Math.round(dimensions.width * density);
                height = Math.round(dimensions.height * density);
            }
        }
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // With no handler, or a handler that returns false, the default handling closes
                // the dialog.
                if (mBackPressHandler == null || !mBackPressHandler.onBackPress()) {
                    super.onBackPressed();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentViewContainer == null) {
            mContentViewContainer = new FrameLayout(getActivity());
        }
        return mContentViewContainer;
    }
}
