package com.peltabex.android.marketing.internal.cache;

/**
 * Why CacheManager.deleteAsset removed an asset; the id goes to Listener.onFileDeleted.
 */
public enum DeleteReason {
    TTL(1),
    Disk_Pressure(2),
    FAILURE(3);

    public final int id;

    DeleteReason(final int id) {
        this.id = id;
    }
}
