package com.peltabex.android.marketing.internal.content;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.squareup.otto.Bus;
import com.peltabex.android.PeltabexCoreComponent;
import com.peltabex.android.PeltabexException;
import com.peltabex.android.analytics.internal.action.Action;
import com.peltabex.android.analytics.internal.dispatcher.schema.Schema;
import com.peltabex.android.analytics.provider.PeltabexOptOutStatus;
import com.peltabex.android.analytics.session.PeltabexSessionInfo;
import com.peltabex.android.logger.PeltabexLogger;
import com.peltabex.android.marketing.internal.UserAttributeConnector;
import com.peltabex.android.marketing.internal.cache.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Scheduler;
import rx.Single;
import rx.functions.Action1;

/**
 * Keeps the page load state in mIsTemplateLoaded. The contentReady signal sets it, and the
 * contentFailed signal or a failure while building the injected context clears it.
 */
class FlexibleContentTemplateWebViewClient extends BaseWebViewClient {

    /**
     * Prefix of every page-to-native signal. Each handler matches with startsWith on this prefix
     * plus a command name, so the query string after the name never affects routing.
     */
    private static final String DISPATCH_SCHEME = "up://";
    private static final String FLEXIBLE_CONTENT_READY = DISPATCH_SCHEME + "contentReady";
    private static final String FLEXIBLE_CONTENT_FAILED = DISPATCH_SCHEME + "contentFailed";
    /**
     * The first %s is the content model's context JSON and the second is the device data object.
     * The inline function divides screen.width and screen.height by devicePixelRatio, so a width
     * of 1080 at a ratio of 3 reaches processContext as 360.
     */
    private static final String INJECT_CONTEXT = "javascript:peltabex.processContext(%s, "
            + "(function(deviceData){deviceData[\"screen.width\"] /= window.devicePixelRatio; "
            + "deviceData[\"screen.height\"] /= window.devicePixelRatio; "
            + "return deviceData;})(%s))";

    /**
     * The arguments are the quoted callback id, the successes array and the errors array.
     * String.format writes a null array as the literal null.
     */
    private static final String DISPATCH_CALLBACK = "javascript:peltabex.callback(%s, %s, %s)";
    private static final String DISPATCH_CUSTOM_ACTION_OPTIONS = "options";
    private static final String DISPATCH_CUSTOM_ACTION = "action";
    private static final String DISPATCH_CUSTOM_ATTRIBUTE_COMMAND = "user";
    private static final String DISPATCH_PARAM_KEY_CALLBACK_ID = "callback";
    private static final String CACHED_CONTENT_SCHEME = "usf://";

    private boolean mIsTemplateLoaded = false;
    /**
     * Supplies the cache manager, the schema and the Peltabex instance. The first two are read
     * once here in the constructor.
     */
    private final MarketingContentActions.MarketingContentActionContext mActionContext;
    private final CacheManager mCacheManager;
    private final Schema mSchema;

    public FlexibleContentTemplateWebViewClient(
            MarketingContent<MarketingContentModel> marketingContent, Bus bus, Gson
            gson, JsonParser jsonParser, PeltabexLogger logger, MarketingContentFactory
                                                        marketingContentFactory,
            UserAttributeConnector
                    userAttributeConnector, MarketingContentActions.MarketingContentActionContext actionContext) {
        super(marketingContent, bus, gson, jsonParser, logger, marketingContentFactory,
                userAttributeConnector);
        mActionContext = actionContext;
        mCacheManager = mActionContext.mCacheManager;
        mSchema = actionContext.getSchema();
    }

    /**
     * Carries a JSON error payload instead of a message. Callers add that payload to the errors
     * array sent back to the page.
     */
    private class BridgeException extends Exception {
        private final JsonElement mError;

        BridgeException(final JsonElement error) {
            mError = error;
        }

        public JsonElement getError() {
            return mError;
        }
    }

    /**
     * Returns {key, type, value} on success, or {key, type, error} when the type is unknown or the
     * connector throws IllegalArgumentException. Both of these failures are reported inside the
     * returned object rather than thrown.
     */
    private JsonObject getUserAttribute(String key, String type) throws BridgeException {
        JsonObject attrJson = new JsonObject();
        attrJson.add("key", new JsonPrimitive(key));
        attrJson.add("type", new JsonPrimitive(type));
        try {
            if ("string".equals(type)) {
                String res = mUserAttributeConnector.getString(key);
                attrJson.add("value", new JsonPrimitive(res));
            } else if ("bool".equals(type)) {
                Boolean res = mUserAttributeConnector.getBoolean(key);
                attrJson.add("value", new JsonPrimitive(res));
            } else if ("int".equals(type)) {
                Integer res = mUserAttributeConnector.getInteger(key);
                attrJson.add("value", new JsonPrimitive(res));
            } else if ("float".equals(type)) {
                Float res = mUserAttributeConnector.getFloat(key);
                attrJson.add("value", new JsonPrimitive(res));
            } else if ("date".equals(type)) {
                Date res = mUserAttributeConnector.getDatetime(key);
                // Dates are sent as epoch seconds, and the integer division drops the
                // milliseconds, so 12345 ms becomes 12.
                attrJson.add("value", new JsonPrimitive(res.getTime() / 1000L));
            } else {
                attrJson.add("error", new JsonPrimitive("Custom attribute type unknown: " + type));
            }
        } catch (final IllegalArgumentException e) {
            // custom attribute is probably not defined in the manifest
            attrJson.add("error", new JsonPrimitive("Custom attribute unknown. Probably not "
                    + "defined in Android Manifest"));
        }

        return attrJson;
    }

    private boolean handleActionDispatch(final WebView webView, String url) {
        boolean retVal = false;
        if (url != null && url.startsWith(DISPATCH_SCHEME + DISPATCH_CUSTOM_ACTION)) {
            retVal = true;
            final Uri uri = Uri.parse(url);
            final String callbackID = uri.getQueryParameter(DISPATCH_PARAM_KEY_CALLBACK_ID);
            final String options = uri.getQueryParameter(DISPATCH_CUSTOM_ACTION_OPTIONS);

            if (!TextUtils.isEmpty(options)) {
                try {
                    final String optStr = new String(Base64.decode(options.getBytes(),
                            Base64.DEFAULT));
                    // The Base64 query value is decoded to bytes first, and only the resulting
                    // text is parsed as JSON.
                    final JsonElement element = mJsonParser.parse(optStr);
                    JsonArray errors = new JsonArray();
                    if (element.isJsonObject()) {
                        performCustomActionAsyncWithCallback(element.getAsJsonObject(), webView,
                                callbackID);
                    } else if (element.isJsonArray()) {
                        final JsonArray actions = element.getAsJsonArray();
                        for (final JsonElement action : actions) {
                            if (!action.isJsonObject()) {
                                final JsonObject error = new JsonObject();
                                error.add("reason", new JsonPrimitive("Element is not a json object"));
                                error.add("element", action);
                                errors.add(error);
                                continue;
                            }
                            // run each action synchronously, collecting errors
                            try {
                                performCustomAction(action.getAsJsonObject());
                            } catch (BridgeException error) {
                                errors.add(error.getError());
                            }
                        }
                        // When no action failed, the errors array is empty and becomes null in the
                        // final overload, so the page gets (id, null, null).
                        sendCallback(webView, callbackID, (JsonObject) null, errors);
                    } else {
                        final JsonObject error = new JsonObject();
                        error.add("reason", new JsonPrimitive("Failed to parse options json"));
                        error.add("options", new JsonPrimitive(options));
                        errors.add(error);
                        sendCallback(webView, callbackID, (JsonObject) null, errors);
                    }
                } catch (final JsonSyntaxException exception) {
                    JsonObject error = new JsonObject();
                    error.add("reason", new JsonPrimitive("Failed to parse options json"));
                    error.add("options", new JsonPrimitive(options));
                    // A single error object is passed here, and the JsonElement overload wraps it
                    // into a one-element array.
                    sendCallback(webView, callbackID, (JsonObject) null, error);
                }
            }
        }
        return retVal;
    }

    /**
     * Matches the ready and failed signals by prefix and reports the matching state on the bus. It
     * returns true only for these two signals, so other URLs fall through to the next handler.
     */
    private boolean handleContentStateCallback(final String urlString) {
        boolean retVal = false;
        if (urlString != null) {
            if (urlString.startsWith(FLEXIBLE_CONTENT_READY)) {
                retVal = true;
                mIsTemplateLoaded = true;
                mMarketingContent.markLoaded(mBus);
            } else if (urlString.startsWith(FLEXIBLE_CONTENT_FAILED)) {
                retVal = true;
                mIsTemplateLoaded = false;
                mMarketingContent.markLoadFailed(mBus);
            }
        }
        return retVal;
    }

    /**
     * Answers with exactly one callback once options is non-empty and parses. Get results are
     * collected as successes, and sets add nothing. For example, [get a, set b] with both
     * succeeding sends ([{key:a,...}], null).
     */
    private boolean handleCustomAttributeCommandDispatch(final WebView webView, String url) {
        boolean retVal = false;
        if (url != null && url.startsWith(DISPATCH_SCHEME + DISPATCH_CUSTOM_ATTRIBUTE_COMMAND)) {
            retVal = true;

            final Uri uri = Uri.parse(url);
            final String options = uri.getQueryParameter(DISPATCH_CUSTOM_ACTION_OPTIONS);
            final String callbackId = uri.getQueryParameter(DISPATCH_PARAM_KEY_CALLBACK_ID);

            if (!TextUtils.isEmpty(options)) {
                try {
                    final String optStr = new String(Base64.decode(options.getBytes(),
                            Base64.DEFAULT));
                    final JsonElement element = mJsonParser.parse(optStr);

                    JsonArray successes = new JsonArray();
                    JsonArray errors = new JsonArray();

                    if (element.isJsonObject()) {
                        try {
                            final JsonObject success = handleUserAttributeReq(element);
                            if (success != null) {
                                successes.add(success);
                            }
                        } catch (final BridgeException exception) {
                            errors.add(exception.getError());
                        }
                    } else if (element.isJsonArray()) {
                        final JsonArray attrs = element.getAsJsonArray();
                        // Each element is handled on its own, so one failing element does not stop
                        // the ones after it.
                        for (int i = 0; i < attrs.size(); ++i) {
                            try {
                                final JsonElement attr = attrs.get(i);
                                final JsonObject success = handleUserAttributeReq(attr);
                                if (success != null) {
                                    successes.add(success);
                                }
                            } catch (final BridgeException exception) {
                                errors.add(exception.getError());
                            }
                        }
                    } else {
                        final JsonObject error = new JsonObject();
                        error.add("reason", new JsonPrimitive("Options value was not an object or array"));
                        error.add("options", new JsonPrimitive(options));
                        errors.add(error);
                    }

                    sendCallback(webView, callbackId, successes, errors);
                } catch (final JsonSyntaxException exception) {
                    JsonObject error = new JsonObject();
                    error.add("reason", new JsonPrimitive("Failed to parse options json"));
                    error.add("options", new JsonPrimitive(options));
                    sendCallback(webView, callbackId, (JsonObject) null, error);
                }
            }
        }
        return retVal;
    }

    /**
     * Expects op, type and key strings. A get returns the attribute object, while a set stores the
     * value and returns null, as does an unknown op. A non-object element, or an object that lacks
     * one of the three, becomes a BridgeException that carries the element itself.
     */
    private JsonObject handleUserAttributeReq(final JsonElement element) throws BridgeException {
        JsonObject success = null;
        if (element.isJsonObject()) {
            final JsonObject attrObj = element.getAsJsonObject();
            if (!attrObj.has("op") || !attrObj.has("type") || !attrObj.has("key")) {
                JsonObject error = new JsonObject();
                error.add("reason", new JsonPrimitive("Element lacks op, type or key"));
                error.add("element", element);
                throw new BridgeException(error);
            }
            // The element's values are read with getAsString, so a numeric op such as 1 is
            // compared as "1".
            final String op = attrObj.get("op").getAsString();
            final String type = attrObj.get("type").getAsString();
            final String key = attrObj.get("key").getAsString();

            if ("get".equals(op)) {
                success = getUserAttribute(key, type);
            } else if ("set".equals(op)) {
                final JsonElement valueElem = attrObj.get("value");
                setUserAttribute(key, valueElem, type);
            }
        } else {
            JsonObject error = new JsonObject();
            error.add("reason", new JsonPrimitive("Element is not a json object"));
            error.add("element", element);
            throw new BridgeException(error);
        }
        return success;
    }

    /**
     * Builds the context string off the calling thread, then evaluates it on the observe
     * scheduler. Any exception while building it marks the content as failed to load.
     */
    private void injectContext(final WebView webView) {
        final PeltabexCoreComponent component = mActionContext.mPeltabex.getCoreComponent();
        final Scheduler subOn = component.subscribeOnScheduler();
        final Scheduler obsOn = component.observeOnScheduler();

        Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {

                final JsonElement element = mMarketingContent.getContentModel().getContext();
                JsonObject data = new JsonObject();

                //add schema data
                for (String dataKey : mSchema.availableKeys()) {
                    Object value = mSchema.getValueFor(dataKey);
                    data.add(dataKey, mGson.toJsonTree(value));
                }

                //get session information
                final PeltabexSessionInfo info = PeltabexSessionInfo.getLatest(mActionContext
                        .mPeltabex);
                data.add("session_num", new JsonPrimitive(info.sessionNumber));
                data.add("session_start", new JsonPrimitive(info.startTimestamp));
                Locale locale = Locale.getDefault();
                if (locale != null) {
                    // Locale.toString gives forms such as en_US. An empty result is left out of
                    // the data rather than sent as an empty string.
                    String lang = locale.toString();
                    if (!TextUtils.isEmpty(lang)) {
                        data.add("locale", new JsonPrimitive(lang));
                    }
                }
                data.add("opt_out",
                        new JsonPrimitive(PeltabexOptOutStatus.get(mActionContext.mPeltabex)));
                return String.format(INJECT_CONTEXT, element.toString(), data);
            }
        })
                .subscribeOn(subOn)
                .observeOn(obsOn)
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String js) {
                                   // evaluateJavascript exists only from KitKat onward, and older
                                   // versions run the same javascript: string through loadUrl.
                                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                       webView.evaluateJavascript(js, null);
                                   } else {
                                       webView.loadUrl(js);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mIsTemplateLoaded = false;
                                mMarketingContent.markLoadFailed(mBus);
                            }
                        });
    }

    /**
     * Synchronous form: a failing action throws its error as a BridgeException, and otherwise its
     * results are returned.
     */
    private JsonArray performCustomAction(JsonObject actionDescription) throws BridgeException {
        return performCustomAction(actionDescription, null);
    }

    /**
     * There are three outcomes. With a trigger, the action is only stored in the triggered list
     * and null is returned. With a handler, the action executes and the handler reports back.
     * Without one, the action's error is thrown or its results are returned. A PeltabexException
     * from building or executing the action becomes a BridgeException that carries the action
     * description.
     */
    private JsonArray performCustomAction(final JsonObject actionDescription, final AsyncActionCompletionHandler handler) throws BridgeException {
        JsonArray result = null;
        try {
            String trigger = null;
            final JsonElement triggerElem = actionDescription.get("trigger");
            if (triggerElem != null) {
                trigger = triggerElem.getAsString();
            }

            final Action action = mMarketingContentFactory.createAction(actionDescription);

            // A triggered action never gets the handler, so the single-object dispatch path sends
            // no callback for it.
            if (trigger != null) {
                mMarketingContent.appendTriggeredActionList(trigger, action);
            } else {
                if (handler != null) {
                    // The action is assigned before it executes so that run() can read its error
                    // and results.
                    handler.action = action;
                    action.setCompletionHandler(handler);
                }

                action.execute(mMarketingContent);

                if (handler != null) {
                    // Only synchronous actions complete inline here. Otherwise running the handler
                    // is left to the action, which holds it as its completion handler.
                    if (action.isSynchronous()) {
                        handler.run();
                    }
                } else {
                    final JsonObject error = action.getError();
                    if (error != null) {
                        throw new BridgeException(error);
                    } else {
                        result = action.getResults();
                    }
                }
            }
        } catch (final PeltabexException e) {
            JsonObject error = new JsonObject();
            error.add("action", actionDescription);
            error.add("reason", new JsonPrimitive("Exception thrown while processing Action"));
            throw new BridgeException(error);
        }

        return result;
    }

    /**
     * A Runnable whose action field performCustomAction fills in before the action executes.
     */
    private abstract class AsyncActionCompletionHandler implements Runnable {
        public Action action = null;
    }

    private void performCustomActionAsyncWithCallback(JsonObject actionDescription, final WebView webView, final String callbackID) {
        try {
            performCustomAction(actionDescription, new AsyncActionCompletionHandler() {
                @Override
                public void run() {
                    JsonObject error = action.getError();
                    JsonArray results = action.getResults();
                    // Passes the results array with a single error object, which the first
                    // overload wraps into an array.
                    sendCallback(webView, callbackID, results, error);
                }
            });
        } catch (BridgeException exception) {
            sendCallback(webView, callbackID, (JsonObject) null, exception.getError());
        }
    }

    /**
     * Uses an errors array as it is and wraps any other non-null element into a one-element array.
     * A null value stays null.
     */
    private void sendCallback(final WebView webView, String callbackId, JsonArray successes, JsonElement errors) {
        JsonArray errorsArray = null;
        if(errors != null) {
            errorsArray = new JsonArray();
            if(errors.isJsonArray()) {
                errorsArray = errors.getAsJsonArray();
            } else {
                errorsArray.add(errors);
            }
        }
        sendCallback(webView, callbackId, successes, errorsArray);
    }

    /**
     * Wraps one success object into an array, and null stays null. The (JsonObject) null casts at
     * call sites select this overload.
     */
    private void sendCallback(final WebView webView, String callbackId, JsonObject success, JsonElement errors) {
        JsonArray successArray = null;
        if(success != null) {
            successArray = new JsonArray();
            successArray.add(success);
        }
        sendCallback(webView, callbackId, successArray, errors);
    }

    /**
     * Empty arrays become null, so the page sees null rather than []. The id is written as a JSON
     * string, for example 7 becomes "7", and a missing id becomes the string "null".
     */
    private void sendCallback(final WebView webView, String callbackID, JsonArray successes, JsonArray errors) {
            if (successes != null && successes.size() == 0) {
                successes = null;
            }

            if (errors != null && errors.size() == 0) {
                errors = null;
            }

            final String callbackLiteral = new JsonPrimitive(String.valueOf(callbackID)).toString();
            final String js = String.format(DISPATCH_CALLBACK, callbackLiteral, successes, errors);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(js, null);
            } else {
                webView.loadUrl(js);
            }
    }

    /**
     * The declared type must match the JSON primitive's kind. Because int and float both accept
     * any number, 3.7 stored as an int becomes 3. A date value is read as seconds and multiplied
     * by 1000, so 12 is stored as 12000 ms.
     */
    private void setUserAttribute(String key, JsonElement element, String type) throws
            BridgeException {
        try {
            if (element.isJsonPrimitive()) {
                final JsonPrimitive prim = element.getAsJsonPrimitive();
                if ("string".equals(type) && prim.isString()) {
                    mUserAttributeConnector.put(key, element.getAsString());
                } else if ("bool".equals(type) && prim.isBoolean()) {
                    mUserAttributeConnector.put(key, element.getAsBoolean());
                } else if ("int".equals(type) && prim.isNumber()) {
                    mUserAttributeConnector.put(key, element.getAsInt());
                } else if ("float".equals(type) && prim.isNumber()) {
                    mUserAttributeConnector.put(key, element.getAsFloat());
                } else if ("date".equals(type) && prim.isNumber()) {
                    mUserAttributeConnector.put(key, new Date(element.getAsLong() * 1000L));
                } else {
                    JsonObject error = new JsonObject();
                    error.add("attribute", new JsonPrimitive(key));
                    error.add("type", new JsonPrimitive(type));
                    error.add("value", element);
                    error.add("reason", new JsonPrimitive("Type mismatch or unknown type: " + type));
                    throw new BridgeException(error);
                }
            } else {
                JsonObject error = new JsonObject();
                error.add("attribute", new JsonPrimitive(key));
                error.add("type", new JsonPrimitive(type));
                error.add("value", element);
                error.add("reason", new JsonPrimitive("Custom attribute value should be a json primitive"));
                throw new BridgeException(error);
            }
        } catch (final IllegalArgumentException e) {
            // user attribute probably not defined in AndroidManifest
            JsonObject error = new JsonObject();
            error.add("attribute", new JsonPrimitive(key));
            error.add("type", new JsonPrimitive(type));
            error.add("value", element);
            error.add("reason", new JsonPrimitive("Custom attribute unknown. Probably not defined in Android Manifest"));
            throw new BridgeException(error);
        }
    }

    @Override
    public void onPageFinished(final WebView webView, final String url) {
        super.onPageFinished(webView, url);
        // Runs on every page finish, reloads included, so the page receives its context again each
        // time.
        injectContext(webView);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the WebView load the URL itself. That happens for other schemes, for
        // keys with no local file and for missing files.
        if (url.startsWith(CACHED_CONTENT_SCHEME)) {
            try {
                String cacheKey = url.substring(CACHED_CONTENT_SCHEME.length());
                Uri localUri = mCacheManager.getLocalUri(cacheKey);
                if (localUri == null) {
                    return null;
                }
                String path = localUri.getPath();
                FileInputStream fis = new FileInputStream(new File(path));
                // The response carries empty MIME type and encoding strings around the cached
                // file's stream.
                return new WebResourceResponse("", "", fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
        // Short-circuit evaluation runs handlers in order until one claims the URL, and the base
        // class only sees URLs that none of them handled.
        return (handleContentStateCallback(url)
                || handleActionDispatch(webView, url)
                || handleCustomAttributeCommandDispatch(webView, url) || super
                .shouldOverrideUrlLoading(webView, url));
    }
}
