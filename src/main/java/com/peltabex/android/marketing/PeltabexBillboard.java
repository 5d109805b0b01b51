package com.peltabex.android.marketing;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.PeltabexMarketingExtension;
import com.peltabex.android.marketing.internal.billboard.Billboard;

/**
 * The app's handle on a scope: marketing content of that scope is attached to it once loaded, one
 * content at a time.
 */
public abstract class PeltabexBillboard {

    /**
     * The app's side of a billboard.
     */
    public interface Handler {
        /**
         * @return the parameters to show content with, or null to decline the content
         */
        AttachParameters onAttach(String scope);

        /**
         * Hands the attached content's data to the app.
         */
        void onData(PeltabexData data);

        void onDetach();
    }

    /**
     * How the app wants attached content shown.
     */
    public static class AttachParameters {
    }

    public static class Dimensions {
        public enum LayoutOrientation {
            Portrait, Landscape
        }

        public final LayoutOrientation orientation;
        public final int width;
        public final int height;

        public Dimensions(LayoutOrientation orientation, int width, int height) {
            this.orientation = orientation;
            this.width = width;
            this.height = height;
        }
    }

    public enum PresentationStyle {
        None, Dialog, Fullscreen_Hide, Fullscreen_Under
    }

    public abstract String getScope();

    /**
     * Creates the billboard of a scope; null when the app declares no marketing extension.
     */
    public static PeltabexBillboard create(PeltabexContext peltabex, String scope, Handler handler) {
        PeltabexMarketingExtension marketing = (PeltabexMarketingExtension) peltabex.getPeltabexExtension(PeltabexMarketingExtension.EXTENSION_NAME);
        if (marketing == null) {
            return null;
        }
        Billboard billboard = new Billboard(scope, handler);
        marketing.getComponent().billboardManager().register(billboard);
        return billboard;
    }
}
