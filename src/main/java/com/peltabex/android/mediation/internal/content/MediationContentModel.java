/*
 * Holds one mediated content entry read from JSON through Gson: its id, its ad zone and two action
 * trigger names. from() turns a JsonSyntaxException into an IOException, so callers handle bad
 * data through one checked type. Fields missing from the JSON stay null.
 */
package com.peltabex.android.mediation.internal.content;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.peltabex.android.marketing.internal.content.HasContentId;

import java.io.IOException;

public final class MediationContentModel implements HasContentId {

    @SerializedName("content_id")
    @Expose
    String contentId;

    /**
     * Checked against FuseSDK.getKnownAdZones() by the mediator; a missing or unknown zone makes
     * the model unusable.
     */
    @SerializedName("zone")
    @Expose
    String zone;

    @SerializedName("trigger_content_clicked")
    @Expose
    String triggerContentClicked;

    /**
     * Names the actions run on close after a reward; if it is null or empty, the mediator runs
     * content_dismissed instead.
     */
    @SerializedName("trigger_content_dismissed_with_reward")
    @Expose
    String triggerContentDismissedWithReward;

    /**
     * Gives Gson a no-argument constructor, and keeps construction outside this package limited to
     * from().
     */
    MediationContentModel() {
    }

    static MediationContentModel from(JsonElement modelData, Gson gson) throws IOException {
        try {
            return gson.fromJson(modelData, MediationContentModel.class);
        } catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
    }

    @Override
    public String getContentID() {
        return contentId;
    }

    String getZone() {
        return zone;
    }

    public String getTriggerContentClicked() {
        return triggerContentClicked;
    }

    public String getTriggerContentDismissedWithReward() {
        return triggerContentDismissedWithReward;
    }
}
