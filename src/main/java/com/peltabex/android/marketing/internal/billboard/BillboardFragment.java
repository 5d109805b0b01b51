package com.peltabex.android.marketing.internal.billboard;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The dialog a content is shown in: a container for the content's view, and back presses handed
 * to the content's handler.
 */
public class BillboardFragment extends DialogFragment {
    private ViewGroup mContentViewContainer;
    private BackPressHandler mBackPressHandler;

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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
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
