package com.peltabex.android.marketing.internal.content;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

/**
 * The model of a web-view content: {"template_url": "..", "context": {..}, "presentation":
 * {"style": "dialog", "dialog_layouts": {"portrait": {"w": 300, "h": 250}, "landscape": {..}}}}.
 */
final class MarketingContentModel {

    @SerializedName("template_url")
    String templateUrl;

    @SerializedName("context")
    JsonElement context;

    @SerializedName("presentation")
    Presentation presentation;

    static final class Presentation {
        @SerializedName("style")
        String style;

        @SerializedName("dialog_layouts")
        DialogLayout dialogLayouts;

        static final class DialogLayout {
            @SerializedName("portrait")
            Size portrait;

            @SerializedName("landscape")
            Size landscape;
        }

        /**
         * A dialog's width and height in dp.
         */
        static final class Size {
            @SerializedName("w")
            int w;

            @SerializedName("h")
            int h;
        }
    }

    /**
     * @throws IOException when the JSON doesn't fit the model or has no template URL
     */
    static MarketingContentModel from(JsonObject modelData, Gson gson) throws IOException {
        MarketingContentModel model;
        try {
            model = gson.fromJson(modelData, MarketingContentModel.class);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
        if (model == null || model.templateUrl == null) {
            throw new IOException("No template_url in " + modelData);
        }
        return model;
    }

    String getTemplateUrl() {
        return templateUrl;
    }

    /**
     * @return the context handed to the page; an empty object when the JSON has none
     */
    JsonElement getContext() {
        return context != null ? context : new JsonObject();
    }

    String getPresentationStyle() {
        return presentation != null ? presentation.style : null;
    }

    Presentation.DialogLayout getDialogLayouts() {
        return presentation != null ? presentation.dialogLayouts : null;
    }
}
