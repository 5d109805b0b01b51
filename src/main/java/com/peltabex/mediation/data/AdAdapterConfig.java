/*
 * Holds one ad adapter's settings in final fields, built by createFromValues from a string-keyed
 * map of server values plus an optional map of provider ids. createFromValues reads each key
 * through HashMapCaster's typed getters and passes the results, by position, to the constructor,
 * which swaps null lists and a null provider map for empty ones. getNetworkParams flattens a
 * subset of the settings into a string map layered over the provider ids, for handing to an
 * adapter. equals, hashCode and toString compare, hash and print the stored fields.
 */
package com.peltabex.mediation.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.util.HashMapCaster;

import java.util.ArrayList;
import java.util.HashMap;

public class AdAdapterConfig {
    public final int backgroundColor;
    public final String baseUrl;
    /**
     * Read from key "abl"; never null once constructed, because a null argument becomes an empty
     * list.
     */
    public final ArrayList<APIVersion> blacklistedAdapterVersions;
    /**
     * Read from key "pbl"; like the adapter list, a null argument is replaced by an empty list.
     */
    public final ArrayList<APIVersion> blacklistedProviderVersions;
    public final String className;
    /**
     * Read from key "cb_ms"; held as a long, so hashCode folds its upper 32 bits into the lower
     * ones.
     */
    public final long closeButtonDelay;
    /**
     * Read from key "init_delay" with -1 passed as an extra argument, unlike every other integer
     * key in createFromValues.
     */
    public final int initDelay;
    public final boolean isEnabled;
    public final boolean isFuseAd;
    public final boolean isLoggingEnabled;
    public final boolean isRewarded;
    public final boolean isServerToServer;
    public final boolean isVast;
    public final boolean isVideo;
    public final boolean loadOnDemand;
    public final APIVersion maximumAdapterVersion;
    /**
     * Kept as the raw string from key "max_size" and passed on unchanged as "maxFileSize" in
     * getNetworkParams.
     */
    public final String maxVastFileSize;
    public final APIVersion minimumAdapterVersion;
    /**
     * Read from key "ad_type".
     */
    public final int mediaType;
    /**
     * Read from key "default_to".
     */
    public final int otherLoadingTimeout;
    /**
     * Read from key "checkad_to".
     */
    public final int preloadAdTimeout;
    /**
     * Comes from createFromValues' second argument, not from the adapter values map, and is an
     * empty map when that argument is null.
     */
    public final HashMap<String, String> providerIds;
    public final int rewardTimer;
    public final boolean returnToInterstitial;
    public final int rotateMode;
    /**
     * Not read from the server map: createFromValues always passes a fixed APIVersion built from
     * "2.10.0".
     */
    public final APIVersion sdkVersion;
    public final boolean shouldPreload;
    public final boolean shouldValidateSchema;
    /**
     * Read from key "showad_to".
     */
    public final int showAdTimeout;
    public final int timeout;
    public final int vastCacheTimeout;
    /**
     * Kept as the raw string from key "vast_controls_fade_out_ms".
     */
    public final String vastControlFadeTimeout;
    public final String vastOverlayText;
    public final int vastWrapperTimeout;

    /**
     * Parameters are positional and many share a type, so swapping two ints or two booleans here
     * or in createFromValues still compiles but stores values in the wrong fields.
     */
    public AdAdapterConfig(int id, String className, boolean enabled, boolean isFuseAd, boolean loggingEnabled, boolean isServerToServer, boolean isVast, boolean isVideo, boolean isRewarded, boolean shouldPreload, int rotateMode, long closeButtonDelay, boolean returnToInterstitial, int rewardTimer, int backgroundColor, String maxVastFileSize, boolean shouldValidateSchema, APIVersion minimumAdapterVersion, APIVersion maximumAdapterVersion, ArrayList<APIVersion> blacklistedAdapterVersions, ArrayList<APIVersion> blacklistedProviderVersions, @Nullable HashMap<String, String> providerIds, int timeout, int mediaType, int showAdTimeout, int preloadAdTimeout, int otherLoadingTimeout, APIVersion sdkVersion, String baseUrl, int vastCacheTimeout, String vastControlFadeTimeout, String vastOverlayText, int vastWrapperTimeout, int initDelay, boolean loadOnDemand) {
        this.id = id;
        this.className = className;
        this.isEnabled = enabled;
        this.isFuseAd = isFuseAd;
        this.isLoggingEnabled = loggingEnabled;
        this.isServerToServer = isServerToServer;
        this.isVast = isVast;
        this.isVideo = isVideo;
        this.isRewarded = isRewarded;
        this.shouldPreload = shouldPreload;
        this.rotateMode = rotateMode;
        this.closeButtonDelay = closeButtonDelay;
        this.returnToInterstitial = returnToInterstitial;
        this.rewardTimer = rewardTimer;
        this.backgroundColor = backgroundColor;
        this.maxVastFileSize = maxVastFileSize;
        this.shouldValidateSchema = shouldValidateSchema;
        this.minimumAdapterVersion = minimumAdapterVersion;
        this.maximumAdapterVersion = maximumAdapterVersion;
        this.sdkVersion = sdkVersion;
        this.baseUrl = baseUrl;
        // A non-null list is stored by reference, so later changes the caller makes to it show
        // through this config.
        this.blacklistedAdapterVersions = blacklistedAdapterVersions == null ? new ArrayList<>(0) : blacklistedAdapterVersions;
        this.blacklistedProviderVersions = blacklistedProviderVersions == null ? new ArrayList<>(0) : blacklistedProviderVersions;
        this.providerIds = providerIds == null ? new HashMap<>(0) : providerIds;
        this.timeout = timeout;
        this.mediaType = mediaType;
        this.showAdTimeout = showAdTimeout;
        this.preloadAdTimeout = preloadAdTimeout;
        this.otherLoadingTimeout = otherLoadingTimeout;
        this.vastWrapperTimeout = vastWrapperTimeout;
        this.vastCacheTimeout = vastCacheTimeout;
        this.vastControlFadeTimeout = vastControlFadeTimeout;
        this.vastOverlayText = vastOverlayText;
        this.initDelay = initDelay;
        this.loadOnDemand = loadOnDemand;
    }

    /**
     * Unlike the other fields, id is private and read through getId.
     */
    private final int id;

    public static AdAdapterConfig createFromValues(@NonNull HashMap<String, String> adapterValues, @Nullable HashMap<String, String> providerIds) {
        HashMapCaster values = new HashMapCaster(adapterValues);
        // Each argument's position must match the constructor's parameter order, e.g. key "s2s"
        // fills isServerToServer and key "pl" fills shouldPreload.
        return new AdAdapterConfig(values.getInt("id"), values.get("class"), values.getBool("enabled"), values.getBool("fusead"), values.getBool("log"), values.getBool("s2s"), values.getBool("vast"), values.getBool("video"), values.getBool("rewarded"), values.getBool("pl"), values.getInt("rotate"), values.getLong("cb_ms"), values.getBool("rti"), values.getInt("reward_timer"), values.getInt("bgc"), values.get("max_size"), values.getBool("validate_xml"), values.getAPIVersion("min_ver"), values.getAPIVersion("max_ver"), values.getAPIVersions("abl"), values.getAPIVersions("pbl"), providerIds, values.getInt("timeout"), values.getInt("ad_type"), values.getInt("showad_to"), values.getInt("checkad_to"), values.getInt("default_to"), new APIVersion("2.10.0"), values.get("baseurl"), values.getInt("vast_cache_to"), values.get("vast_controls_fade_out_ms"), values.get("vast_overlay_text"), values.getInt("vast_wrapper_to"), values.getInt("init_delay", -1), values.getBool("load_on_demand"));
    }

    public int getId() {
        return this.id;
    }

    /**
     * Returns a new map on each call, so callers may add to it without touching the config's own
     * provider map.
     */
    public HashMap<String, String> getNetworkParams() {
        // Provider ids go in first, so any provider id whose key matches one of the fixed keys
        // below, such as "timeout", is overwritten by the config value.
        HashMap<String, String> params = this.providerIds != null ? new HashMap<>(this.providerIds) : new HashMap<>();
        // Booleans are written as the strings "true" or "false", and numbers in decimal.
        params.put("isVideo", this.isVideo ? "true" : "false");
        params.put("isRewarded", this.isRewarded ? "true" : "false");
        params.put("shouldPreload", this.shouldPreload ? "true" : "false");
        params.put("rewardTimer", Integer.toString(this.rewardTimer));
        params.put("backgroundColor", Integer.toString(this.backgroundColor));
        params.put("rotateMode", Integer.toString(this.rotateMode));
        params.put("timeout", Integer.toString(this.timeout));
        // sdkVersion must be non-null here, or toString throws a NullPointerException;
        // createFromValues always supplies one.
        params.put("fuse_sdk_version", this.sdkVersion.toString());
        params.put("closeButtonDelay", Long.toString(this.closeButtonDelay));
        params.put("shouldValidateSchema", this.shouldValidateSchema ? "true" : "false");
        // String fields are put as they are, so a missing server value becomes a null entry in the
        // map.
        params.put("maxFileSize", this.maxVastFileSize);
        params.put("baseUrl", this.baseUrl);
        params.put("vast_wrapper_to", Integer.toString(this.vastWrapperTimeout));
        params.put("vast_cache_to", Integer.toString(this.vastCacheTimeout));
        params.put("vast_controls_fade_out_ms", this.vastControlFadeTimeout);
        params.put("vast_overlay_text", this.vastOverlayText);
        params.put("load_on_demand", this.loadOnDemand ? "true" : "false");
        return params;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof keeps a subclass instance from equalling
        // a plain AdAdapterConfig.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdAdapterConfig adapter = (AdAdapterConfig) o;
        // Primitive fields are compared with ==, and each reference field is compared null-safely:
        // two nulls match, and otherwise equals decides.
        if (this.id == adapter.id && this.isEnabled == adapter.isEnabled && this.isFuseAd == adapter.isFuseAd && this.isLoggingEnabled == adapter.isLoggingEnabled && this.isServerToServer == adapter.isServerToServer && this.isVast == adapter.isVast && this.isVideo == adapter.isVideo && this.isRewarded == adapter.isRewarded && this.shouldPreload == adapter.shouldPreload && this.rotateMode == adapter.rotateMode && this.closeButtonDelay == adapter.closeButtonDelay && this.returnToInterstitial == adapter.returnToInterstitial && this.rewardTimer == adapter.rewardTimer && this.backgroundColor == adapter.backgroundColor && this.shouldValidateSchema == adapter.shouldValidateSchema && this.timeout == adapter.timeout && this.mediaType == adapter.mediaType && this.showAdTimeout == adapter.showAdTimeout && this.preloadAdTimeout == adapter.preloadAdTimeout && this.otherLoadingTimeout == adapter.otherLoadingTimeout && (this.className != null ? this.className.equals(adapter.className) : adapter.className == null) && this.vastWrapperTimeout == adapter.vastWrapperTimeout && this.vastCacheTimeout == adapter.vastCacheTimeout && (this.maxVastFileSize != null ? this.maxVastFileSize.equals(adapter.maxVastFileSize) : adapter.maxVastFileSize == null) && (this.minimumAdapterVersion != null ? this.minimumAdapterVersion.equals(adapter.minimumAdapterVersion) : adapter.minimumAdapterVersion == null) && (this.maximumAdapterVersion != null ? this.maximumAdapterVersion.equals(adapter.maximumAdapterVersion) : adapter.maximumAdapterVersion == null) && (this.blacklistedAdapterVersions != null ? this.blacklistedAdapterVersions.equals(adapter.blacklistedAdapterVersions) : adapter.blacklistedAdapterVersions == null) && (this.blacklistedProviderVersions != null ? this.blacklistedProviderVersions.equals(adapter.blacklistedProviderVersions) : adapter.blacklistedProviderVersions == null) && this.initDelay == adapter.initDelay && this.vastCacheTimeout == adapter.vastCacheTimeout && (this.vastControlFadeTimeout != null ? this.vastControlFadeTimeout.equals(adapter.vastControlFadeTimeout) : adapter.vastControlFadeTimeout == null) && (this.vastOverlayText != null ? this.vastOverlayText.equals(adapter.vastOverlayText) : adapter.vastOverlayText == null) && (this.sdkVersion != null ? this.sdkVersion.equals(adapter.sdkVersion) : adapter.sdkVersion == null) && (this.baseUrl != null ? this.baseUrl.equals(adapter.baseUrl) : adapter.baseUrl == null) && this.loadOnDemand == adapter.loadOnDemand) {
            // The provider id maps are checked last; HashMap equality compares their key/value
            // entries, not their identity.
            return this.providerIds != null ? this.providerIds.equals(adapter.providerIds) : adapter.providerIds == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier chain: booleans count as 1 or 0 and null references as 0; e.g. id
        // 7 with a null className gives 7*31+0 = 217 before isEnabled is added after the next
        // multiply.
        return (((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((this.id * 31) + (this.className != null ? this.className.hashCode() : 0)) * 31) + (this.isEnabled ? 1 : 0)) * 31) + (this.isFuseAd ? 1 : 0)) * 31) + (this.isLoggingEnabled ? 1 : 0)) * 31) + (this.isServerToServer ? 1 : 0)) * 31) + (this.isVast ? 1 : 0)) * 31) + (this.isVideo ? 1 : 0)) * 31) + (this.isRewarded ? 1 : 0)) * 31) + (this.shouldPreload ? 1 : 0)) * 31) + this.rotateMode) * 31) + ((int) (this.closeButtonDelay ^ (this.closeButtonDelay >>> 32)))) * 31) + (this.returnToInterstitial ? 1 : 0)) * 31) + this.rewardTimer) * 31) + this.backgroundColor) * 31) + (this.maxVastFileSize != null ? this.maxVastFileSize.hashCode() : 0)) * 31) + (this.shouldValidateSchema ? 1 : 0)) * 31) + (this.minimumAdapterVersion != null ? this.minimumAdapterVersion.hashCode() : 0)) * 31) + (this.maximumAdapterVersion != null ? this.maximumAdapterVersion.hashCode() : 0)) * 31) + (this.sdkVersion != null ? this.sdkVersion.hashCode() : 0)) * 31) + (this.blacklistedAdapterVersions != null ? this.blacklistedAdapterVersions.hashCode() : 0)) * 31) + (this.blacklistedProviderVersions != null ? this.blacklistedProviderVersions.hashCode() : 0)) * 31) + (this.baseUrl != null ? this.baseUrl.hashCode() : 0)) * 31) + (this.providerIds != null ? this.providerIds.hashCode() : 0)) * 31) + this.timeout) * 31) + this.mediaType) * 31) + this.showAdTimeout) * 31) + this.preloadAdTimeout) * 31) + this.otherLoadingTimeout) * 31) + this.vastCacheTimeout) * 31) + (this.vastControlFadeTimeout != null ? this.vastControlFadeTimeout.hashCode() : 0)) * 31) + (this.vastOverlayText != null ? this.vastOverlayText.hashCode() : 0)) * 31) + this.vastWrapperTimeout) * 31) + this.initDelay;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes so empty strings are visible, while versions,
        // lists and maps print through their own toString.
        StringBuilder sb = new StringBuilder();
        sb.append("AdAdapterConfig{");
        sb.append("id=").append(this.id);
        sb.append(", className='").append(this.className).append('\'');
        sb.append(", isEnabled=").append(this.isEnabled);
        sb.append(", isFuseAd=").append(this.isFuseAd);
        sb.append(", isLoggingEnabled=").append(this.isLoggingEnabled);
        sb.append(", isServerToServer=").append(this.isServerToServer);
        sb.append(", isVast=").append(this.isVast);
        sb.append(", isVideo=").append(this.isVideo);
        sb.append(", isRewarded=").append(this.isRewarded);
        sb.append(", shouldPreload=").append(this.shouldPreload);
        sb.append(", rotateMode=").append(this.rotateMode);
        sb.append(", closeButtonDelay=").append(this.closeButtonDelay);
        sb.append(", returnToInterstitial=").append(this.returnToInterstitial);
        sb.append(", rewardTimer=").append(this.rewardTimer);
        sb.append(", backgroundColor=").append(this.backgroundColor);
        sb.append(", maxVastFileSize='").append(this.maxVastFileSize).append('\'');
        sb.append(", shouldValidateSchema=").append(this.shouldValidateSchema);
        sb.append(", minimumAdapterVersion=").append(this.minimumAdapterVersion);
        sb.append(", maximumAdapterVersion=").append(this.maximumAdapterVersion);
        sb.append(", sdkVersion=").append(this.sdkVersion);
        sb.append(", blacklistedAdapterVersions=").append(this.blacklistedAdapterVersions);
        sb.append(", blacklistedProviderVersions=").append(this.blacklistedProviderVersions);
        sb.append(", baseUrl='").append(this.baseUrl).append('\'');
        sb.append(", providerIds=").append(this.providerIds);
        sb.append(", timeout=").append(this.timeout);
        sb.append(", mediaType=").append(this.mediaType);
        sb.append(", showAdTimeout=").append(this.showAdTimeout);
        sb.append(", preloadAdTimeout=").append(this.preloadAdTimeout);
        sb.append(", otherLoadingTimeout=").append(this.otherLoadingTimeout);
        sb.append(", vastCacheTimeout=").append(this.vastCacheTimeout);
        sb.append(", vastControlFadeTimeout=").append(this.vastControlFadeTimeout);
        sb.append(", vastOverlayText=").append(this.vastOverlayText);
        sb.append(", vastWrapperTimeout=").append(this.vastWrapperTimeout);
        sb.append(", initDelay=").append(this.initDelay);
        sb.append('}');
        return sb.toString();
    }
}
