package com.peltabex.android.marketing.internal.cache;

import android.support.annotation.Nullable;

/**
 * The outcome of CacheManager.saveFile/updateFile: errorCode is one of CacheManager's codes.
 */
public class CacheResult {

    /**
     * When the file was downloaded, or null if it was not stored.
     */
    @Nullable
    public final Long downloadTimestamp;
    public final long downloadDuration;
    public final int moduleId;
    public final int errorCode;

    public CacheResult(@Nullable Long downloadTimestamp, long downloadDuration, int moduleId, int errorCode) {
        this.downloadTimestamp = downloadTimestamp;
        this.downloadDuration = downloadDuration;
        this.moduleId = moduleId;
        this.errorCode = errorCode;
    }
}
