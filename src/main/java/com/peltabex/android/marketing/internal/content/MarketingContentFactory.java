/*
 * Builds marketing contents from server JSON: create looks up the mediator registered for the
 * content's "content_provider", has it build the typed model, attaches the trigger actions and the
 * property and dispatch data, and only then stores the content and has the mediator build its
 * view. register and the lookup share the mediator map under the instance lock, so mediators can
 * be registered from another thread. A bad trigger or data block is logged and gives null, and the
 * content is not stored. createAction turns an action description into an action and accepts only
 * the types "destroy" and "detach".
 */
package com.peltabex.android.marketing.internal.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltabex.android.PeltabexException;
import com.peltabex.android.analytics.internal.action.Action;
import com.peltabex.android.marketing.PeltabexContentMediator;
import com.peltabex.android.marketing.PeltabexData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes marketing content from its JSON through the mediator registered for its content provider,
 * and the actions of its triggers from their descriptions.
 */
public class MarketingContentFactory {
    private static final String LOG_TAG = MarketingContentFactory.class.getSimpleName();

    /**
     * Supplies the event bus for the post-event actions and the logger, and is handed to each
     * mediator when it builds a model or a view.
     */
    private final MarketingContentActions.MarketingContentActionContext mActionContext;
    private final MarketingContentStore mContentStore;
    /**
     * Keyed by each mediator's content provider and guarded by this object's lock.
     */
    private final Map<String, PeltabexContentMediator<?>> mMediators = new HashMap<>();

    public MarketingContentFactory(MarketingContentActions.MarketingContentActionContext actionContext,
                                   MarketingContentStore contentStore) {
        mActionContext = actionContext;
        mContentStore = contentStore;
    }

    public synchronized void register(PeltabexContentMediator<?> mediator) {
        // A second mediator with the same content provider replaces the first.
        mMediators.put(mediator.getContentProvider(), mediator);
    }

    /**
     * @param actionDescription {"type": "destroy"} or {"type": "detach"}
     */
    public Action<MarketingContent<?>> createAction(JsonObject actionDescription) throws PeltabexException {
        JsonElement type = actionDescription.get("type");
        // A missing or non-primitive "type" leaves name null, which falls through to the
        // exception.
        String name = type != null && type.isJsonPrimitive() ? type.getAsString() : null;
        if ("destroy".equals(name) || "detach".equals(name)) {
            // Both types make the same action, flagged true only for destroy; for example,
            // {"type": "detach"} gives PostEventAction(bus, false).
            return new MarketingContentActions.PostEventAction(mActionContext.mBus, "destroy".equals(name));
        }
        throw new PeltabexException("Unknown action: " + actionDescription);
    }

    /**
     * Makes a content from {"id", "scope", "content_provider", "model": {..}, "triggers": {name:
     * [action, ..]}, "data": {"properties": {name: {"type", "value"}}, "dispatch": {event: trigger}}},
     * stores it and builds its view.
     *
     * @return the content, or null when no mediator takes it or its model can't be built
     */
    public MarketingContent<?> create(JsonObject contentJson) {
        PeltabexContentMediator<?> mediator;
        synchronized (this) {
            // Only the lookup is locked, so building the content does not hold up registration. A
            // missing "content_provider" looks up the null key.
            mediator = mMediators.get(getString(contentJson, "content_provider"));
        }
        if (mediator == null) {
            mActionContext.mLogger.e(LOG_TAG, "No mediator for content " + contentJson);
            return null;
        }
        // Delegates to the generic overload so that the model type T is bound to the mediator's
        // type.
        return create(mediator, contentJson);
    }

    private <T> MarketingContent<T> create(PeltabexContentMediator<T> mediator, JsonObject contentJson) {
        MarketingContent<T> content = new MarketingContent<>(getString(contentJson, "id"),
                getString(contentJson, "scope"), mediator, mActionContext.mLogger);
        // A content without "model" still reaches the mediator, with an empty object.
        JsonObject model = contentJson.has("model") ? contentJson.getAsJsonObject("model") : new JsonObject();
        T contentModel = mediator.buildContentModel(content, mActionContext, model);
        // A mediator that can't build the model returns null; nothing is logged here and nothing
        // is stored.
        if (contentModel == null) {
            return null;
        }
        content.setContentModel(contentModel);
        try {
            if (contentJson.has("triggers")) {
                for (Map.Entry<String, JsonElement> trigger : contentJson.getAsJsonObject("triggers").entrySet()) {
                    // Each trigger must map to an array of action objects. Any other shape throws
                    // an IllegalStateException, which the RuntimeException catch below handles.
                    // Actions are appended in array order.
                    for (JsonElement action : trigger.getValue().getAsJsonArray()) {
                        content.appendTriggeredActionList(trigger.getKey(), createAction(action.getAsJsonObject()));
                    }
                }
            }
            if (contentJson.has("data")) {
                // The Gson tree is re-parsed as org.json through its string form, because fillData
                // reads org.json.
                fillData(content.getDataImpl(), new JSONObject(contentJson.getAsJsonObject("data").toString()));
            }
        } catch (PeltabexException | JSONException | RuntimeException e) {
            mActionContext.mLogger.e(LOG_TAG, "Failed to build content " + content.getId(), e);
            return null;
        }
        // Only a content whose model, triggers and data all succeeded reaches the store; its view
        // is built after it is stored.
        mContentStore.put(content);
        content.setContentView(mediator.buildContentView(content, mActionContext));
        return content;
    }

    /**
     * Keeps the whole JSON as raw data, then adds each property converted by its "type". For
     * example, {"level": {"type": "int", "value": 7}} puts the integer 7 under "level". A property
     * with an unknown type is skipped, but a property missing "value" throws JSONException, which
     * fails the whole content in create.
     */
    private static void fillData(DataImpl data, JSONObject json) throws JSONException {
        data.setRawData(json);
        JSONObject properties = json.optJSONObject("properties");
        if (properties != null) {
            for (String name : iterable(properties)) {
                JSONObject property = properties.getJSONObject(name);
                String type = property.getString("type");
                if ("string".equals(type)) {
                    data.putProperty(name, property.getString("value"));
                } else if ("boolean".equals(type)) {
                    data.putProperty(name, property.getBoolean("value"));
                } else if ("int".equals(type)) {
                    data.putProperty(name, property.getInt("value"));
                } else if ("float".equals(type)) {
                    // The value is read as a double and narrowed to float.
                    data.putProperty(name, (float) property.getDouble("value"));
                } else if ("color".equals(type)) {
                    String color = property.getString("value");
                    // Keeps the original string together with its parsed color int. parseColor
                    // throws IllegalArgumentException for a string it can't read.
                    data.putProperty(name, new PeltabexData.Color(color,
                            android.graphics.Color.parseColor(PeltabexData.Color.toARGB(color))));
                } else if ("image".equals(type)) {
                    // An image needs "width" and "height" as well as "value"; if either is
                    // missing, the content fails.
                    data.putProperty(name, new PeltabexData.Image(property.getInt("width"),
                            property.getInt("height"), property.getString("value")));
                }
            }
        }
        JSONObject dispatch = json.optJSONObject("dispatch");
        if (dispatch != null) {
            for (String name : iterable(dispatch)) {
                // Maps an event name to a trigger name; for example, "content_dismissed": "close"
                // makes that event fire the "close" trigger.
                data.putDispatch(name, dispatch.getString(name));
            }
        }
    }

    private static Iterable<String> iterable(final JSONObject json) {
        // Lets for-each walk the object's keys; each new iteration calls keys() again.
        return json::keys;
    }

    private static String getString(JsonObject json, String name) {
        JsonElement element = json.get(name);
        // Returns null for a missing or non-primitive member; a number comes back as its string
        // form.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
