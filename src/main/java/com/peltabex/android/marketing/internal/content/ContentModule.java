/*
 * Dagger module that supplies the cache manager, the two mediators and the pausable timer to the
 * marketing component. The cache is created and started inside one try, and a stub is provided
 * instead when that throws.
 */
package com.peltabex.android.marketing.internal.content;

import com.peltabex.android.PeltabexContext;
import com.peltabex.mediation.caching.Asset;
import com.peltabex.android.marketing.internal.cache.CacheManager;

import java.io.IOException;

import dagger.Module;
import dagger.Provides;

@Module
public class ContentModule {
    private static final String CACHE_DIRECTORY = "peltabex_marketing";
    /**
     * 50 times 1024 times 1024, which is 52,428,800 bytes.
     */
    private static final long MAX_CACHE_SIZE = 50 * 1024 * 1024;

    /**
     * The cache under the context's external cache dir, or a stub cache when that can't be set up.
     */
    @Provides
    CacheManager provideCacheManager(final PeltabexContext peltabex) {
        try {
            // Both listener callbacks are empty, so deletions from the cache are reported nowhere.
            CacheManager cacheManager = CacheManager.Default.create(peltabex, CACHE_DIRECTORY, MAX_CACHE_SIZE, new CacheManager.Listener() {
                @Override
                public void onAssetDeleted(Asset asset) {
                }

                @Override
                public void onFileDeleted(String id, float previousUsedBytes, float maxCacheCapacity, float fileSize,
                                          long currentTimestampOnDisk, long downloadTimestampOnDisk,
                                          long lastUpdateTimestampOnDisk, boolean hasBeenDisplayed, int deletionReason) {
                }
            });
            cacheManager.startup();
            return cacheManager;
        } catch (IOException e) {
            peltabex.getLogger().e(ContentModule.class.getSimpleName(), "Failed to set up the cache", e);
            return CacheManager.Stub.create();
        }
    }

    @Provides
    FlexibleInAppContentMediator provideFlexibleContentMediator() {
        return new FlexibleInAppContentMediator();
    }

    @Provides
    NoViewContentMediator provideNoViewContentMediator() {
        return new NoViewContentMediator();
    }

    @Provides
    PauseableTimer providePauseableTimer() {
        return new PauseableTimer();
    }
}
