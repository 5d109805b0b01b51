/*
 * Decides which VAST video files to download into a disk cache, when to download them, and which
 * cached files to delete to make room. Downloads and sweeps run on one Timer thread.
 * queueProcessing schedules process, which checks expiry, pre-caches the ads of the first
 * providers in the priority list, drains the on-demand queue and then schedules cleanup. Cleanup
 * removes expired files and, above the disk-pressure threshold, consumed and other files of
 * current ads. Ads are looked up through vastContentManager and files are tracked through
 * CacheManager. Outcomes go out as status codes to the Listener, availability changes to
 * AvailabilityListeners and JSON to an optional DebugListener; showing an ad pauses processing for
 * up to two minutes.
 */
package com.peltabex.mediation.caching;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.ads.AdAdapterIdentifier;
import com.peltabex.mediation.ads.VastContentManager;
import com.peltabex.mediation.log.FuseLog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONStringer;

/**
 * Registers itself with CacheManager as the asset-delete listener so that current ads whose file
 * is removed are withdrawn. State is touched both by callers and by the timer thread; process,
 * processForProvider and cleanup lock on this instance, and the on-demand queue has its own lock.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class VastCacheManager implements CacheManager.AssetDeleteListener {

    private static final String TAG = "VastCache - Manager";
    // Delay used by initialize, onAdClosed, onNewAdReceived and the no-argument queueProcessing;
    // loadOnDemand queues with zero delay instead.
    public static final long QUEUED_PROCESSING_DEFAULT_DELAY = 2 * 1000L; // 2s
    // Byte limit for providers with no entry in mDownloadFileSizeLimits; the ad's declared
    // fileSize is compared against it before any download, so 30,000,001 bytes is refused.
    private static final long DEFAULT_DOWNLOAD_FILE_SIZE_LIMIT = 30 * 1000000L; // 30MB
    // Fallback in milliseconds for providers with no limit set; the downloader uses it both as the
    // connect timeout and as the time limit passed to saveFile.
    public static final long DEFAULT_DOWNLOAD_TIME_LIMIT = 30 * 1000L; // 30s
    // Fallback in milliseconds returned by getProviderWrapperTimeLimit when a provider has no
    // limit of its own.
    private static final long DEFAULT_WRAPPER_TIME_LIMIT = 5 * 1000L; // 5s
    // Each process run schedules a cleanup sweep this long after it finishes.
    private static final long CLEANUP_DELAY = 30 * 1000L; // 30s
    // 120,000 ms. If onAdClosed never clears videoDisplayedTimestamp, process starts working again
    // once this much time has passed since onAdDisplayed.
    private static final long MAXIMUM_DISPLAY_LOCK_TIME = 1000L * 60L * 2L; // two minutes

    // Source of current, processing and stored ads. Expiry checks, processing, deletion planning
    // and onAssetDeleted all dereference it, so it must be assigned before initialize queues the
    // first run.
    public VastContentManager vastContentManager;
    // Ads requested through loadOnDemand that wait for the next process run. It has its own
    // monitor because loadOnDemand adds from caller threads while process drains it on the timer
    // thread.
    @NonNull
    ArrayList<CacheableVastObject> onDemandQueue;
    // Single java.util.Timer thread that runs both processing and cleanup tasks, one after
    // another, so the two never overlap through it.
    @NonNull
    Timer processingDelayTimer;
    // Set once by initialize so that repeated calls neither restart the cache manager nor queue
    // extra runs.
    boolean initialized;
    // Pending processing task, or null when none is scheduled. It is volatile because callers of
    // queueProcessing set it while the task itself clears it on the timer thread.
    @Nullable
    volatile TimerTask processingTask;
    // Package-visible so the download step can be replaced; as an inner class it uses this
    // manager's connection factory, limits and cache.
    @NonNull
    Downloader downloader = new Downloader();
    // Time of the last onAdDisplayed call in epoch ms, or -1 when no ad is showing; any positive
    // value starts the display lock in process.
    private long videoDisplayedTimestamp = -1;
    // Count of distinct ads added to the on-demand queue since the last resetOnDemandCounter, kept
    // as one total for all loads.
    private int numOnDemandsLoaded = 0;
    @NonNull
    private final Context mContext;
    @NonNull
    private VastCacheConfig mVastCacheConfig;
    @NonNull
    private final CacheManager mCacheManager;
    @NonNull
    private final ConnectionFactory mConnectionFactory;
    @NonNull
    Set<AvailabilityListener> mAvailabilityListeners;
    @NonNull
    private final WifiChecker mWifiChecker;
    @NonNull
    private Listener mListener;
    // Pre-cache order: index 0 is processed first in process and is the last whose stored ad is
    // given up in getAssetsToDelete. It starts empty, so nothing is pre-cached until
    // setPriorityList is called.
    @NonNull
    private AdAdapterIdentifier[] mPriorityList;
    // Per-provider overrides in milliseconds keyed by provider id; absent keys use the defaults
    // above. The wrapper limits and file size limits below work the same way.
    @NonNull
    private HashMap<Integer, Integer> mDownloadTimeLimits;
    @NonNull
    private HashMap<Integer, Integer> mWrapperTimeLimits;
    @NonNull
    private HashMap<Integer, Long> mDownloadFileSizeLimits;
    @Nullable
    private DebugListener mDebugListener;

    // Process-wide instance set by createInstance; null until then.
    private static VastCacheManager instance;

    // Only stores fields and creates empty collections; no disk or network work happens until
    // initialize.
    public VastCacheManager(@NonNull final Context context,
                            @NonNull final VastCacheConfig vastCacheConfig,
                            @NonNull final CacheManager cacheManager,
                            @NonNull final ConnectionFactory connectionFactory,
                            @NonNull final WifiChecker wifiChecker,
                            @NonNull final Listener listener) {
        mContext = context;
        mVastCacheConfig = vastCacheConfig;
        mCacheManager = cacheManager;
        mCacheManager.setAssetDeleteListener(this);
        mConnectionFactory = connectionFactory;
        onDemandQueue = new ArrayList<>();
        mWifiChecker = wifiChecker;
        mListener = listener;
        mPriorityList = new AdAdapterIdentifier[0];
        initialized = false;
        mDownloadTimeLimits = new HashMap<>();
        mWrapperTimeLimits = new HashMap<>();
        mDownloadFileSizeLimits = new HashMap<>();
        processingDelayTimer = new Timer("VastCacheManager Processing Delay Timer");
        mAvailabilityListeners = new HashSet<>();
    }

    // Builds the instance on the first call, with a fresh default VastCacheConfig, a CacheManager
    // rooted at the external cache directory, and the application context; later calls ignore
    // their arguments and return the same object. The one listener serves as both this manager's
    // Listener and the CacheManager's.
    @NonNull
    public static VastCacheManager createInstance(@NonNull final Context context, @NonNull final Listener listener) {
        if (instance == null) {
            final VastCacheConfig vastCacheConfig = new VastCacheConfig();

            instance = new VastCacheManager(context.getApplicationContext(), vastCacheConfig,
                    new CacheManager(context.getExternalCacheDir(), new CacheManifest(),
                            new CacheManager.TimeProvider(),
                            vastCacheConfig.cacheSizeBytes,
                            listener),
                    new ConnectionFactory(),
                    new WifiChecker(),
                    listener);
        }
        return instance;
    }

    // Returns null until createInstance has run.
    @Nullable
    public static VastCacheManager getInstance() {
        return instance;
    }

    // Reports each current ad that is not yet flagged expired and whose expiryTime is strictly
    // before now. For example, with now at 1,000, an ad expiring at 999 is reported and one
    // expiring at 1,000 is not. Null entries in the current-ad map are skipped.
    private void checkAdsForExpiry(long now) {
        for (final CacheableVastObject currentAd : vastContentManager.getCurrentAds().values()) {
            if (currentAd != null && !currentAd.isExpired() && currentAd.expiryTime < now) {
                reportExpiredAd(currentAd);
            }
        }
    }

    /**
     * Download the ad in the background if there is one that needs downloading.
     */
    private boolean downloadCacheableAd(@NonNull final CacheableVastObject cacheableAd, int precacheIndex) {
        // Returns true when the ad counts as handled for pre-caching: already loaded or loading,
        // already on disk, or freshly downloaded. An ad that is mid-download is counted and is not
        // started again.
        if (cacheableAd.isLoaded() || cacheableAd.isLoading()) {
            return true;
        }

        // Consumed ads are dropped without a status report and do not count toward the provider
        // quota in process.
        if (cacheableAd.isConsumed()) {
            return false;
        } else {
            // A declared size above the provider limit is refused before any disk or network work;
            // the ad is reported with 400 and removed from processing so later runs do not retry
            // it.
            long maxFileSize = getProviderMaxFileSize(cacheableAd.providerId);
            if (cacheableAd.fileSize > maxFileSize) {
                FuseLog.d(TAG, "Wanted to download video, but file size is larger than max allowed file size for provider: " + maxFileSize + ", " + cacheableAd.toString());
                reportStatusUpdate(cacheableAd, 400, null, 0, -1, CachingType.NO_CACHING);
                vastContentManager.removeProcessingAdBody(cacheableAd);
                return false;
            }

            // If CacheManager already holds a file with this name and size in any of these states,
            // it is reused instead of downloaded. The ad is stored as completed, the file's ttl
            // and serve id are refreshed through updateFile, and 1001 is reported with the timing
            // of the original download.
            final CacheManager.FileState fileState = mCacheManager.getFileState(cacheableAd.filename, cacheableAd.fileSize);
            if (fileState == CacheManager.FileState.Cached || fileState == CacheManager.FileState.Consumed || fileState == CacheManager.FileState.Expired || fileState == CacheManager.FileState.Downloading) {

                vastContentManager.storeCompletedCacheableVastObject(cacheableAd);
                final CacheResult cacheResult =
                        mCacheManager.updateFile(cacheableAd.filename,
                                cacheableAd.fileSize,
                                mVastCacheConfig.ttl,
                                cacheableAd.serveId);
                reportStatusUpdate(cacheableAd,
                        1001,
                        cacheResult.downloadTimestamp,
                        cacheResult.downloadDuration,
                        cacheableAd.headRequestStatusCode,
                        CachingType.NO_CACHING);
                return true;
            }

            // get the amount of free space
            final long availableDiskSpace = mCacheManager.getAvailableDiskSpace();
            // if we need more the difference is the additional that we need to ensure exist
            final long additionalDiskSpaceNeeded = Math.max(0, cacheableAd.fileSize - availableDiskSpace);
            // Only the shortfall is requested: fileSize 50,000,000 with 20,000,000 bytes free asks
            // for 30,000,000. If getAssetsToDelete cannot gather more than that, nothing is
            // deleted, 1002 is reported and the ad leaves processing. The precache index lets
            // lower-priority stored ads be given up for this one.
            if (additionalDiskSpaceNeeded > 0 && !tryToFreeDiskSpace(additionalDiskSpaceNeeded, precacheIndex)) {
                FuseLog.d(TAG, "Wanted to download video, but there is not enough free space in the cache. " + cacheableAd.toString());
                reportStatusUpdate(cacheableAd, 1002, null, 0, -1, CachingType.PRE_CACHING);
                vastContentManager.removeProcessingAdBody(cacheableAd);
                return false;
            }
            // trackStats true marks the downloader's report as pre-caching; protectAsset false
            // means the saved file gets no protection deadline.
            if (downloader.downloadAd(cacheableAd, true, false)) {
                vastContentManager.storeCompletedCacheableVastObject(cacheableAd);
                notifyAdAvailableForProvider(cacheableAd.providerId);
                return true;
            }
            // On a failed download the downloader has already reported the status, so only the
            // processing entry is removed here.
            vastContentManager.removeProcessingAdBody(cacheableAd);
            return false;
        }
    }

    // On-demand variant with the same early exits and size check. It neither reuses an existing
    // file nor frees disk space first, and it saves the file with protection so getAssetsToDelete
    // skips it for assetProtectionTimeMS.
    private void downloadCacheableAdOnDemand(@NonNull final CacheableVastObject cacheableAd) {
        if (cacheableAd.isLoaded() || cacheableAd.isLoading()) {
            return;
        }

        if (cacheableAd.isConsumed()) {
            return;
        } else {
            long maxFileSize = getProviderMaxFileSize(cacheableAd.providerId);
            if (cacheableAd.fileSize > maxFileSize) {
                FuseLog.d(TAG, "Wanted to download video, but file size is larger than max allowed file size for provider: " + maxFileSize + ", " + cacheableAd.toString());
                reportStatusUpdate(cacheableAd, 400, null, 0, -1, CachingType.NO_CACHING);
                vastContentManager.removeProcessingAdBody(cacheableAd);
                return;
            }

            if (downloader.downloadAd(cacheableAd, false, true)) {
                vastContentManager.storeCompletedCacheableVastObject(cacheableAd);
                notifyAdAvailableForProvider(cacheableAd.providerId);
            } else {
                // A failed on-demand download produces two reports: the downloader's own, then
                // this one with code 11.
                reportStatusUpdate(cacheableAd, 11, null, 0, -1, CachingType.ON_DEMAND);
                vastContentManager.removeProcessingAdBody(cacheableAd);
                return;
            }
        }
    }

    // Plans evictions without deleting anything. It walks five groups of candidates in turn, adds
    // each file's size, and returns once the running total is strictly greater than desiredSize;
    // if every group runs out first it returns null. Example: desiredSize 30,000,000 with
    // candidates of 10,000,000 and 20,000,000 reaches exactly 30,000,000, which is not enough, so
    // a third candidate is needed.
    @Nullable
    private Set<Asset> getAssetsToDelete(long desiredSize, int currentPrecacheIndex) {
        Set<Asset> filesToDelete = new HashSet<>();

        long potentialDiskSpace = 0;
        final AssetList allAssets = mCacheManager.getAllAssets();

        // filteredList holds the cached assets of current ads, matched by the hash of filename and
        // size, and is the base for the first two groups.
        AssetList filteredList = allAssets.filter(getKnownAssetHashes());
        AssetList expired = filteredList.onlyExpired(mCacheManager.getCurrentTime());
        // Expired assets are taken only if they are consumed or may be deleted before consumption;
        // the others remain for the later groups.
        for (Asset a : expired.values()) {
            if (a.mayDeleteBeforeConsumed() || a.isConsumed()) {
                potentialDiskSpace += a.fileSize;
                filesToDelete.add(a);
                if (potentialDiskSpace > desiredSize) {
                    return filesToDelete;
                }
            }
        }

        // Consumed assets of current ads, skipping any already taken as expired.
        for (Asset a : filteredList.onlyConsumed().values()) {
            if (!filesToDelete.contains(a)) {
                potentialDiskSpace += a.fileSize;
                filesToDelete.add(a);
                if (potentialDiskSpace > desiredSize) {
                    return filesToDelete;
                }
            }
        }

        // Unprotected assets of no current ad; those of current ads are left to the protection and
        // priority checks below.
        List<Asset> sorted = allAssets.sort();
        // Takes assets in the order AssetList.sort returns. An asset whose protectUntilTime is now
        // or later is kept.
        for (final Asset s : sorted) {
            if (filesToDelete.contains(s) || filteredList.get(s.id) != null
                    || (s.protectUntilTime != null && s.protectUntilTime >= System.currentTimeMillis())) {
                continue;
            }

            potentialDiskSpace += s.fileSize;
            filesToDelete.add(s);
            if (potentialDiskSpace > desiredSize) {
                return filesToDelete;
            }
        }

        // Ads that are not in the priority list.
        for (final Map.Entry<AdAdapterIdentifier, CacheableVastObject> currentAdEntry : vastContentManager.getCurrentAds().entrySet()) {
            boolean inPriorityList = false;
            for (final AdAdapterIdentifier priorityEntry : mPriorityList) {
                if (currentAdEntry.getKey().equals(priorityEntry)) {
                    // We have a stored ad in the priority list. Do not delete the ad.
                    inPriorityList = true;
                    break;
                }
            }
            if (!inPriorityList) {
                final CacheableVastObject cacheableVastObject = currentAdEntry.getValue();
                // Assets are keyed by the hash of filename and size, so this finds the ad's file
                // when one exists.
                Asset asset = allAssets.get(mCacheManager.generateHash(cacheableVastObject.filename, cacheableVastObject.fileSize));
                if (asset != null
                        && (asset.protectUntilTime == null || asset.protectUntilTime < System.currentTimeMillis())) {
                    potentialDiskSpace += asset.fileSize;
                    filesToDelete.add(asset);
                    if (potentialDiskSpace > desiredSize) {
                        return filesToDelete;
                    }
                }
            }
        }

        // Stored ads from the lowest priority up to the current precache index.
        for (int i = mPriorityList.length - 1; i >= currentPrecacheIndex; i--) {
            // Walks from the last priority entry down to and including currentPrecacheIndex. With
            // five entries and index 2 it checks entries 4, 3 and 2, so the provider being
            // processed may lose its stored ad, while entries 0 and 1 are never touched.
            final AdAdapterIdentifier providerIdentifier = mPriorityList[i];
            final CacheableVastObject cacheableVastObject = getStoredAd(providerIdentifier.adapterId,
                    providerIdentifier.zoneId);
            // Both the stored ad's protectFromDeleteUntil and its asset's protectUntilTime must
            // have passed.
            if (cacheableVastObject != null && cacheableVastObject.protectFromDeleteUntil <= System.currentTimeMillis()) {
                final Asset cached = allAssets.get(mCacheManager.generateHash(cacheableVastObject.filename, cacheableVastObject.fileSize));
                if (cached != null && (cached.protectUntilTime == null
                        || cached.protectUntilTime <= System.currentTimeMillis())) {
                    potentialDiskSpace += cached.fileSize;
                    filesToDelete.add(cached);
                    if (potentialDiskSpace > desiredSize) {
                        return filesToDelete;
                    }
                }
            }
        }

        // Returning null rather than a partial set lets tryToFreeDiskSpace delete nothing when the
        // goal cannot be met.
        return null;
    }

    // Hashes of every current ad's filename and size, the same keys CacheManager uses for assets;
    // these split cached files into those of current ads and the rest.
    private Set<String> getKnownAssetHashes() {
        Set<String> knownIds = new HashSet<>();
        for (final CacheableVastObject currentAd : vastContentManager.getCurrentAds().values()) {
            if (currentAd != null) {
                knownIds.add(mCacheManager.generateHash(currentAd.filename, currentAd.fileSize));
            }
        }
        return knownIds;
    }

    // Called after a successful download so listeners can offer the provider's ad.
    private void notifyAdAvailableForProvider(final int providerId) {
        for (AvailabilityListener listener : mAvailabilityListeners) {
            listener.onVastVideoLoaded(providerId);
        }
    }

    private void reportAdNoLongerAvailable(@NonNull CacheableVastObject vastObject) {
        for (AvailabilityListener listener : mAvailabilityListeners) {
            listener.onVastContentNoLongerAvailable(vastObject);
        }
    }

    // Marks the ad expired first, then tells availability listeners and the Listener, passing the
    // ad's own expiry time and ttl.
    private void reportExpiredAd(@NonNull CacheableVastObject currentAd) {
        currentAd.expire();
        reportAdNoLongerAvailable(currentAd);
        mListener.onVastContentExpired(currentAd.providerId,
                currentAd.serveId,
                currentAd.campaignId,
                currentAd.expiryTime,
                currentAd.ttl);
    }

    // Single exit for all status codes. The Listener always receives the event together with the
    // current priority list joined by commas; when a debug listener is set, it also gets the same
    // fields as a JSON object.
    private void reportStatusUpdate(final int providerId,
                                    @Nullable final Long downloadTimestamp,
                                    final long downloadDuration,
                                    final long fileSize,
                                    final int errorCode,
                                    final int httpStatusCode,
                                    @NonNull final String host,
                                    @NonNull final String path,
                                    @Nullable Integer campaignId,
                                    @Nullable String serveId,
                                    @NonNull final CachingType cachingType) {

        // The long fileSize widens to the Listener's float parameter.
        mListener.onStatusUpdate(
                providerId,
                downloadTimestamp,
                downloadDuration,
                fileSize,
                errorCode,
                httpStatusCode,
                host,
                path,
                campaignId,
                serveId,
                cachingType,
                getPrecacheListAsString());

        if (mDebugListener != null) {
            String eventMessage = "{}";
            // If building the JSON throws, the debug listener still receives the placeholder {};
            // caching type and the priority list are not part of this JSON.
            try {
                JSONStringer stringer = new JSONStringer();
                stringer.object();
                stringer.key("providerId").value(providerId);
                stringer.key("downloadTimestamp").value(downloadTimestamp);
                stringer.key("downloadDuration").value(downloadDuration);
                stringer.key("fileSize").value(fileSize);
                stringer.key("errorCode").value(errorCode);
                stringer.key("httpStatusCode").value(httpStatusCode);
                stringer.key("host").value(host);
                stringer.key("path").value(path);
                stringer.key("campaignId").value(campaignId);
                stringer.key("serveId").value(serveId);
                stringer.endObject();
                eventMessage = stringer.toString();
            } catch (Exception ex) {
                FuseLog.d(TAG, "JSONStringer threw exception: " + ex.getMessage());
            }
            mDebugListener.onVastStatusReported(eventMessage);
        }
    }

    // Convenience form that takes size, host, path, campaign and serve id from the ad; the ad's
    // videoUrl is dereferenced, so it must be set.
    private void reportStatusUpdate(@NonNull final CacheableVastObject video,
                                    final int errorCode,
                                    @Nullable final Long downloadTimestamp,
                                    final long downloadDuration,
                                    final int httpStatusCode,
                                    @NonNull final CachingType cachingType) {
        reportStatusUpdate(video.providerId,
                downloadTimestamp,
                downloadDuration,
                video.fileSize,
                errorCode,
                httpStatusCode,
                video.videoUrl.getHost(),
                video.videoUrl.getPath(),
                video.campaignId,
                video.serveId,
                cachingType);
    }

    // Listeners are kept in a HashSet, so a listener added twice is notified once.
    public void addAvailabilityListener(final AvailabilityListener availabilityListener) {
        mAvailabilityListeners.add(availabilityListener);
    }

    // Uses the current wall-clock time; process calls it at the start of each run.
    public void checkAdsForExpiry() {
        checkAdsForExpiry(System.currentTimeMillis());
    }

    // Cache sweep run by the cleanup timer task. Expired files of current ads are always deleted.
    // Then, only while CacheManager is over its disk-pressure threshold, consumed files of current
    // ads go first and any file of a current ad follows in sorted order, with the threshold
    // checked again after each deletion.
    synchronized void cleanup() {
        FuseLog.i(TAG, "Cleaning up expired files");
        long totalFreed = 0;
        boolean debuggingEnabled = mDebugListener != null;
        DebugDeletionReport report = null;
        if (debuggingEnabled) {
            report = new DebugDeletionReport();
            mDebugListener.onVastCacheSweepStarted();
        }

        // first clear out ttl expired files
        final Set<String> knownAssetHashes = getKnownAssetHashes();
        // The set of known hashes is taken once, before any deletion, and reused by all three
        // phases.
        AssetList expiredAssets = mCacheManager.getAllAssets().filter(knownAssetHashes).onlyExpired(mCacheManager.getCurrentTime());
        List<Asset> sortedExpiredAssets = expiredAssets.sort();
        for (final Asset asset : sortedExpiredAssets) {
            // totalFreed sums the recorded sizes of deleted assets and is only logged.
            totalFreed += asset.fileSize;
            if (debuggingEnabled) {
                report.put(asset,
                        mCacheManager.getFileState(asset.id).id,
                        DeleteReason.TTL.id,
                        true,
                        mCacheManager.getCurrentTime());
            }
            mCacheManager.deleteAsset(asset, DeleteReason.TTL);
        }

        // The threshold is checked before the phase and after each deletion, so deletion stops at
        // the first file that brings usage under it.
        if (mCacheManager.isOverDiskPressureThreshold()) {
            // now go for the consumed assets that we know about
            for (final Asset asset : mCacheManager.getAllAssets().filter(knownAssetHashes).onlyConsumed().values()) {
                totalFreed += asset.fileSize;
                if (debuggingEnabled) {
                    report.put(asset,
                            mCacheManager.getFileState(asset.id).id,
                            DeleteReason.Disk_Pressure.id,
                            true,
                            mCacheManager.getCurrentTime());
                }
                mCacheManager.deleteAsset(asset, DeleteReason.Disk_Pressure);
                if (!mCacheManager.isOverDiskPressureThreshold()) {
                    break;
                }
            }
        }

        // Last phase under pressure: any current ad's file may go here in sorted order, even if it
        // is neither consumed nor expired.
        if (mCacheManager.isOverDiskPressureThreshold()) {
            // now go for all the assets that we know about, in sorted order
            final AssetList allAssets = mCacheManager.getAllAssets();
            AssetList filteredAssets = allAssets.filter(knownAssetHashes);
            List<Asset> assets = filteredAssets.sort();
            for (final Asset asset : assets) {
                totalFreed += asset.fileSize;
                if (debuggingEnabled) {
                    report.put(asset,
                            mCacheManager.getFileState(asset.id).id,
                            DeleteReason.Disk_Pressure.id,
                            true,
                            mCacheManager.getCurrentTime());
                }
                mCacheManager.deleteAsset(asset, DeleteReason.Disk_Pressure);
                if (!mCacheManager.isOverDiskPressureThreshold()) {
                    break;
                }
            }
        }

        if (debuggingEnabled) {
            long maxCacheUsage = mCacheManager.getMaxCacheSize();
            long currentCacheUsage = mCacheManager.getCacheUsage();
            // Turned back into a fraction of the maximum; a 100,000,000-byte cache with an
            // 80,000,000-byte threshold gives 0.8.
            float diskPressure = (float) mCacheManager.getDiskPressureThreshold() / maxCacheUsage;
            report.addCacheManagerInfo(maxCacheUsage, diskPressure, currentCacheUsage);
            mDebugListener.onVastCacheSweepFinished(report.toString());
        }

        FuseLog.d(TAG, "Cleaned up expired files: " + totalFreed + "b freed");
    }

    @NonNull
    public CacheManager.FileState debugGetFileState(@NonNull String filename) {
        return mCacheManager.getFileState(filename);
    }

    /**
     * Get the amount of usable space in the offline storage in MB.
     *
     * @return float - MB of space available
     */
    public float getAvailableSpaceOnDisk() {
        File cacheDir = mContext.getExternalCacheDir();
        // Returns 0 when external storage is unavailable; 524,288,000 usable bytes gives 500.0 MB.
        return cacheDir != null ? cacheDir.getUsableSpace() / (1024f * 1024f) : 0;
    }

    @Nullable
    public Uri getLocalUri(@NonNull CacheableVastObject vastObject) {
        // Looks the file up by filename and declared size, the same pair used throughout this
        // class.
        return mCacheManager.getLocalUri(vastObject.filename, vastObject.fileSize);
    }

    @NonNull
    public String getPrecacheListAsString() {
        if (mPriorityList == null) {
            return "";
        }
        // Joins entries with commas and no trailing separator; an empty list gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        String prefix = "";
        for (final AdAdapterIdentifier adAdapterIdentifier : mPriorityList) {
            sb.append(prefix);
            prefix = ",";
            sb.append(adAdapterIdentifier.toString());
        }
        return sb.toString();
    }

    // Returns the live array, not a copy.
    public AdAdapterIdentifier[] getPriorityList() {
        return mPriorityList;
    }

    /**
     * Grab the current ad for the provider that is currently being processed or null
     * if there is not one.
     *
     * @param adapterId the id of the provider to check
     * @return the {@link CacheableVastObject} that is being specifically used for the passed
     * in provider (if any)
     */
    @Nullable
    public CacheableVastObject getProcessingAd(final int adapterId, @Nullable final Integer zoneId) {
        return vastContentManager.getProcessingCacheableVastObject(adapterId, zoneId);
    }

    // Limits are stored as int milliseconds and widened here; without an override the 30,000 ms
    // default applies.
    public long getProviderDownloadTimeLimit(final int providerId) {
        Integer timeLimit = mDownloadTimeLimits.get(providerId);
        return timeLimit != null ? timeLimit : DEFAULT_DOWNLOAD_TIME_LIMIT;
    }

    // Compared against the ad's declared fileSize, not against the bytes actually received.
    public long getProviderMaxFileSize(final int providerId) {
        Long maxFileSize = mDownloadFileSizeLimits.get(providerId);
        return maxFileSize != null ? maxFileSize : DEFAULT_DOWNLOAD_FILE_SIZE_LIMIT;
    }

    public long getProviderWrapperTimeLimit(final int providerId) {
        Integer timeLimit = mWrapperTimeLimits.get(providerId);
        return timeLimit != null ? timeLimit : DEFAULT_WRAPPER_TIME_LIMIT;
    }

    /**
     * Grab the stored ad for the given adapter and zone, or null if there is not one.
     */
    @Nullable
    public CacheableVastObject getStoredAd(final int adapterId, @Nullable final Integer zoneId) {
        return vastContentManager.getStoredCacheableVastObject(adapterId, zoneId);
    }

    // The first call starts CacheManager and queues a run two seconds later, using the Wi-Fi state
    // at this moment; later calls do nothing.
    public void initialize() {
        if (!initialized) {
            FuseLog.d(TAG, "VastCacheManager initialized");
            mCacheManager.startup();
            initialized = true;
            boolean connectedToWifi = mWifiChecker.isConnectedToWifi(mContext);
            queueProcessing(QUEUED_PROCESSING_DEFAULT_DELAY, connectedToWifi);
        }
    }

    // Linear scan using AdAdapterIdentifier.equals.
    public boolean isInPrecacheList(@NonNull final AdAdapterIdentifier identifier) {
        for (final AdAdapterIdentifier providerEntry : mPriorityList) {
            if (providerEntry.equals(identifier)) {
                return true;
            }
        }
        return false;
    }

    // Returns false and reports 1003 once the configured maximum of counted ads is reached; a
    // maximum of zero or less turns the check off. With a maximum of 3 and 3 ads already counted,
    // a new request is refused even if earlier ones have finished.
    public boolean loadOnDemand(@NonNull CacheableVastObject vastObject) {
        boolean enforceLimits = mVastCacheConfig.maxOnDemandLoadsPerZone > 0;
        boolean overLimit = numOnDemandsLoaded >= mVastCacheConfig.maxOnDemandLoadsPerZone;
        if (enforceLimits && overLimit) {
            reportStatusUpdate(vastObject, 1003, null, 0, vastObject.headRequestStatusCode, CachingType.NO_CACHING);
            return false;
        } else {
            // Re-requesting an ad that is already queued does not count again, but it still queues
            // processing. The queue is shared with process on the timer thread.
            synchronized (onDemandQueue) {
                // Re-requesting an ad that is already queued does not raise the count.
                if (!onDemandQueue.contains(vastObject)) {
                    numOnDemandsLoaded++;
                    onDemandQueue.add(vastObject);
                }
            }
            // Queues with zero delay, but if a run is already pending, that run keeps its own
            // delay and picks this ad up.
            queueProcessing(0, mWifiChecker.isConnectedToWifi(mContext));
            return true;
        }
    }

    // Clears the display lock and lets pending downloads resume two seconds later.
    public void onAdClosed(@NonNull final CacheableVastObject vastObject) {
        videoDisplayedTimestamp = -1;
        queueProcessing(QUEUED_PROCESSING_DEFAULT_DELAY, mWifiChecker.isConnectedToWifi(mContext));
    }

    /**
     * Marks the provided video as displayed, which blocks processing while it is being shown.
     *
     * @param cacheableAd the ad to mark as displayed
     */
    public void onAdDisplayed(@NonNull final CacheableVastObject cacheableAd) {
        FuseLog.i(TAG, "Marking vast object as displayed: " + cacheableAd);
        mCacheManager.markFileAsDisplayed(cacheableAd.filename, cacheableAd.fileSize);
        // Starts the display lock: process returns early until onAdClosed clears this or two
        // minutes pass.
        videoDisplayedTimestamp = System.currentTimeMillis();
    }

    @Override
    public void onAssetDeleted(Asset asset) {
        // Matches current ads by filename and size rather than by hash; each match is announced as
        // unavailable and its ad body is removed from the content manager.
        for (final CacheableVastObject currentAd : vastContentManager.getCurrentAds().values()) {
            if (currentAd != null && currentAd.filename.equals(asset.file) && currentAd.fileSize == asset.fileSize) {
                reportAdNoLongerAvailable(currentAd);
                // this data is now stale so clear it!
                vastContentManager.removeAdBody(currentAd);
            }
        }
    }

    // Only forwards the ad's identifiers to the Listener; no cached file is deleted.
    public void onContentDiscarded(@NonNull CacheableVastObject cacheableVastObject) {
        mListener.onVastContentDiscarded(cacheableVastObject.providerId,
                cacheableVastObject.serveId,
                cacheableVastObject.campaignId,
                cacheableVastObject.targetedZones);
    }

    // Syncs the ad's loading and loaded flags with the file CacheManager already holds for this
    // name and size.
    public void onNewAdReceived(@NonNull CacheableVastObject cacheableAd) {
        final CacheManager.FileState fileState = mCacheManager.getFileState(cacheableAd.filename, cacheableAd.fileSize);
        cacheableAd.setLoading(fileState == CacheManager.FileState.Downloading);
        cacheableAd.setLoaded(fileState == CacheManager.FileState.Cached || fileState == CacheManager.FileState.Consumed || fileState == CacheManager.FileState.Expired);

        // Same reuse path as in downloadCacheableAd: an existing file, even an expired one, is
        // refreshed and reported with 1001 rather than downloaded again; only unknown files lead
        // to a processing run.
        if (fileState == CacheManager.FileState.Cached || fileState == CacheManager.FileState.Consumed || fileState == CacheManager.FileState.Expired || fileState == CacheManager.FileState.Downloading) {
            vastContentManager.storeCompletedCacheableVastObject(cacheableAd);
            final CacheResult cacheResult =
                    mCacheManager.updateFile(cacheableAd.filename,
                            cacheableAd.fileSize,
                            mVastCacheConfig.ttl,
                            cacheableAd.serveId);
            reportStatusUpdate(cacheableAd,
                    1001,
                    cacheResult.downloadTimestamp,
                    cacheResult.downloadDuration,
                    cacheableAd.headRequestStatusCode,
                    CachingType.NO_CACHING);
        } else {
            // The download itself happens later in process, which only looks at providers in the
            // priority list.
            queueProcessing();
        }
    }

    // Reports the playback error with HTTP 200 as the status, then deletes the cached file with
    // reason FAILURE.
    public void onVastPlaybackError(@NonNull CacheableVastObject vastResponse, int errorCode) {
        reportStatusUpdate(vastResponse, errorCode, null, 0, HttpURLConnection.HTTP_OK,
                CachingType.NO_CACHING);

        mCacheManager.deleteFile(vastResponse.filename,
                vastResponse.fileSize,
                DeleteReason.FAILURE);
    }

    public void onVastProcessingError(final int providerId,
                                      final int errorCode,
                                      final int httpStatusCode,
                                      @Nullable final URL currentWrapperUrl,
                                      @Nullable final Integer campaignId,
                                      @Nullable final String serveId) {
        // Without a wrapper URL the report carries empty host and path rather than nulls, matching
        // the @NonNull parameters.
        String host = "";
        String path = "";
        if (currentWrapperUrl != null) {
            host = currentWrapperUrl.getHost();
            path = currentWrapperUrl.getPath();
        }
        reportStatusUpdate(providerId, null, 0, 0, errorCode, httpStatusCode, host, path, campaignId, serveId, CachingType.NO_CACHING);
    }

    /**
     * Pre-cache ads for the providers in the priority list, then load the queued on-demand ads
     * and schedule a cleanup.
     *
     * @param numProvidersToProcess the number of providers to process ads for
     */
    synchronized void process(int numProvidersToProcess) {
        // if a video was displayed recently then do not process any downloads until it is finished
        // or the maximum display lock time has passed
        if (videoDisplayedTimestamp > 0) {
            // Example: an ad shown 90,000 ms ago is still under the 120,000 ms lock, so the whole
            // run is skipped, including on-demand loads and cleanup scheduling, and the on-demand
            // queue keeps its entries.
            long videoPlayingTimeElapsed = System.currentTimeMillis() - videoDisplayedTimestamp;
            boolean videoStillPlaying = videoPlayingTimeElapsed < MAXIMUM_DISPLAY_LOCK_TIME;
            if (videoStillPlaying) {
                FuseLog.i(TAG, "A video is currently displaying (for " + videoPlayingTimeElapsed + "ms) blocking processing until finished");
                return;
            }
        }

        // report any ads whose expiry time has passed
        checkAdsForExpiry();

        // loop through the precache to make sure that we actually have these ads loaded
        int numProcessedProviders = 0;
        // Providers are taken in priority order, and the loop stops once numProvidersToProcess of
        // them have returned an ad. With a limit of 2, if entry 0 has no processing ad, entry 1 is
        // already loaded and entry 2 downloads, then entries 1 and 2 count and entry 3 is not
        // visited. A limit of zero or less processes none.
        for (int i = 0; i < mPriorityList.length && numProcessedProviders < numProvidersToProcess; i++) {
            Object result = processForProvider(mPriorityList[i], i);
            if (result != null) {
                // if we processed and the result was not null, count it as processed
                numProcessedProviders++;
            }

            if (numProcessedProviders == numProvidersToProcess) {
                break;//If we have finished processing the specified number of providers then break
            }
        }

        // load on demand
        final CacheableVastObject[] onDemands;
        synchronized (onDemandQueue) {
            // Copies and clears under the queue's lock, then downloads outside it, so loadOnDemand
            // can keep adding during long downloads; those additions wait for the next run.
            onDemands = onDemandQueue.toArray(new CacheableVastObject[0]);
            onDemandQueue.clear();// clear for next time
        }
        for (CacheableVastObject cvo : onDemands) {
            downloadCacheableAdOnDemand(cvo);
        }

        // Every completed run, even one that downloaded nothing, schedules another cleanup sweep.
        scheduleCleanup(CLEANUP_DELAY);
    }

    /**
     * Attempt to load the ad for the provider, verify that we have enough disk space and then download
     * the ad.
     *
     * @param providerIdentifier the provider info to process
     * @return the processed ad, or null if there was none or it could not be downloaded.
     */
    @Nullable
    synchronized CacheableVastObject processForProvider(@NonNull final AdAdapterIdentifier providerIdentifier, int index) {
        boolean download;

        // first get the current ad earmarked for caching
        final CacheableVastObject cacheableAd = getProcessingAd(providerIdentifier.adapterId, providerIdentifier.zoneId);
        // Returns the ad only when downloadCacheableAd reports it handled; no processing ad, or a
        // refused or failed download, gives null, which process does not count.
        if (cacheableAd != null) {
            download = downloadCacheableAd(cacheableAd, index);
        } else {
            return null;
        }

        if (download) {
            return cacheableAd;
        } else {
            return null;
        }
    }

    // Uses the default two-second delay and the current Wi-Fi state.
    public void queueProcessing() {
        queueProcessing(QUEUED_PROCESSING_DEFAULT_DELAY, mWifiChecker.isConnectedToWifi(mContext));
    }

    /**
     * Schedule the processing to occur in a certain amount of time if it has not already been queued.
     *
     * @param delayInMilliseconds the time to delay in ms.
     */
    @SuppressWarnings("deprecation")
    public void queueProcessing(long delayInMilliseconds, final boolean isConnectedToWifi) {
        // only schedule a processing task if one is not already schedule
        if (processingTask == null) {
            // Schedules only when nothing is pending; a call while a task waits neither shortens
            // nor extends that task's delay.
            processingTask = new TimerTask() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    //Based on the network type determine how many ads to process
                    processingTask = null;
                    // The task clears itself before processing, so calls made during the run queue
                    // a fresh one. The Wi-Fi flag was captured when the task was queued, not when
                    // it runs, and it picks numCacheOnWifi or numCacheOnCell.
                    int numToProcess = (isConnectedToWifi)
                            ? mVastCacheConfig.numCacheOnWifi
                            : mVastCacheConfig.numCacheOnCell;

                    process(numToProcess);
                }
            };
            processingDelayTimer.schedule(processingTask, delayInMilliseconds);
            FuseLog.v(TAG, "Processing queued in " + delayInMilliseconds + "ms");
        }
    }

    // The only place the on-demand count returns to zero.
    public void resetOnDemandCounter() {
        numOnDemandsLoaded = 0;
    }

    // Cleanup tasks are not merged: each call adds one more sweep to the timer.
    public void scheduleCleanup(long delay) {
        final TimerTask cleanupTask = new TimerTask() {
            @Override
            public void run() {
                cleanup();
            }
        };

        processingDelayTimer.schedule(cleanupTask, delay);
    }

    // Also hands the listener to CacheManager; with null, this class sends no JSON reports or
    // sweep callbacks.
    public void setDebugListener(DebugListener debugListener) {
        mDebugListener = debugListener;
        mCacheManager.setDebugListener(debugListener);
    }

    /**
     * Set the priority list for pre-caching.
     *
     * @param priorityList the new priority list for pre-caching
     */
    public void setPriorityList(@NonNull final AdAdapterIdentifier[] priorityList) {
        // Stores the caller's array without copying, so later changes to it affect processing and
        // eviction order.
        mPriorityList = priorityList;
    }

    // Overrides apply per provider id and last until replaced.
    public void setProviderDownloadTimeLimit(final int providerId, final int downloadLimit) {
        mDownloadTimeLimits.put(providerId, downloadLimit);
    }

    public void setProviderMaxFileSize(final int providerId, final long maxFileSize) {
        mDownloadFileSizeLimits.put(providerId, maxFileSize);
    }

    public void setProviderWrapperTimeLimit(final int providerId, final int wrapperDownloadLimit) {
        mWrapperTimeLimits.put(providerId, wrapperDownloadLimit);
    }

    // Also resizes CacheManager. The threshold is the cache size times highDiskPressureThreshold,
    // truncated to long, so 100,000,000 bytes at 0.8 gives 80,000,000.
    public void setVastCacheConfig(@NonNull final VastCacheConfig vastCacheConfig) {
        mVastCacheConfig = vastCacheConfig;
        mCacheManager.setMaxCacheSize(vastCacheConfig.cacheSizeBytes);
        mCacheManager.setDiskPressureThreshold((long) (vastCacheConfig.cacheSizeBytes * vastCacheConfig.highDiskPressureThreshold));
    }

    /**
     * Tries to free the requested disk space. Candidates are collected in this order until more
     * than the requested space is found:
     * <ol>
     * <li>Expired assets that may be deleted before being consumed or have been consumed.</li>
     * <li>Consumed assets.</li>
     * <li>All remaining known assets, in sorted order.</li>
     * <li>Assets of ads that are not in the priority list.</li>
     * <li>Assets of stored ads, from the end of the priority list down to the current precache index.</li>
     * </ol>
     * Nothing is deleted if not enough space can be found.
     *
     * @param desiredFreeSpaceBytes Minimum amount of free disk space that is requested.
     * @param currentPrecacheIndex  lowest priority list index whose stored ad may be deleted
     * @return boolean True if the requested amount of disk space has been freed, false otherwise.
     */
    boolean tryToFreeDiskSpace(long desiredFreeSpaceBytes, int currentPrecacheIndex) {
        // Deletes only after a complete plan is found, and every deletion uses reason
        // Disk_Pressure.
        Set<Asset> assetsToDelete = getAssetsToDelete(desiredFreeSpaceBytes, currentPrecacheIndex);
        if (assetsToDelete == null) {
            return false;
        } else {
            for (Asset asset : assetsToDelete) {
                mCacheManager.deleteAsset(asset, DeleteReason.Disk_Pressure);
            }
            return true;
        }
    }

    public static class WifiChecker {

        /**
         * Returns false when there is no active network, when it is not connected or not Wi-Fi, or
         * when the lookup throws SecurityException.
         */
        public boolean isConnectedToWifi(@NonNull Context context) {
            try {
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            } catch (SecurityException ex) {
                FuseLog.w(TAG, "Could not determine if connected to wifi", ex);
            }
            return false;
        }
    }

    // Events fire on the thread that loaded or removed the ad, which for downloads is the timer
    // thread.
    public interface AvailabilityListener {
        void onVastContentNoLongerAvailable(@NonNull CacheableVastObject vastObject);

        void onVastVideoLoaded(final int providerId);
    }

    // Receives status events as JSON strings in addition to CacheManager's debug callbacks.
    public interface DebugListener extends CacheManager.DebugListener {
        void onVastStatusReported(@NonNull String eventDescription);
    }

    // createInstance also passes it to CacheManager, which is why it extends
    // CacheManager.Listener.
    public interface Listener extends CacheManager.Listener {
        /**
         * precacheList is the priority list joined by commas; fileSize arrives as a float.
         */
        void onStatusUpdate(final int providerId,
                            @Nullable final Long downloadTimestamp,
                            final long downloadDuration,
                            final float fileSize,
                            final int errorCode,
                            final int httpStatusCode,
                            @NonNull final String host,
                            @NonNull final String path,
                            @Nullable Integer campaignId,
                            @Nullable String serveId,
                            @NonNull CachingType cachingType,
                            @NonNull final String precacheList);

        void onVastContentDiscarded(int providerId,
                                    @Nullable String serveId,
                                    @Nullable Integer campaignId,
                                    @Nullable int[] targetedZones);

        /**
         * Called once per expired ad from reportExpiredAd, with the ad's expiry time and ttl.
         */
        void onVastContentExpired(int providerId,
                                  @Nullable String serveId,
                                  @Nullable Integer campaignId,
                                  long expiryTime,
                                  @Nullable Integer ttl);
    }

    // Passed to the constructor, so a subclass can supply other connections; a non-HTTP URL makes
    // the cast throw ClassCastException.
    public static class ConnectionFactory {

        public HttpURLConnection openConnection(@NonNull URL videoUrl) throws IOException {
            return (HttpURLConnection) videoUrl.openConnection();
        }
    }

    // Inner class, so it reads the manager's connection factory, limits, config and cache
    // directly.
    public class Downloader {

        /**
         * Returns true only when the server answered 200 and saveFile finished. Each call that
         * returns ends in one status report; trackStats picks PRE_CACHING or ON_DEMAND, and
         * protectAsset sets a protection deadline of now plus assetProtectionTimeMS.
         */
        boolean downloadAd(@NonNull CacheableVastObject cacheableAd, boolean trackStats, boolean protectAsset) {
            HttpURLConnection videoConnection;
            // Stays -1 when the connection fails before a response code is read, and is reported
            // that way.
            int responseCode = -1;
            boolean downloaded = false;
            CacheResult cacheResult = null;
            try {
                videoConnection = mConnectionFactory.openConnection(cacheableAd.videoUrl);
                videoConnection.setInstanceFollowRedirects(true);
                // The provider's download time limit serves as the connect timeout and again as
                // saveFile's limit.
                videoConnection.setConnectTimeout((int) getProviderDownloadTimeLimit(cacheableAd.providerId));
                videoConnection.connect();
                responseCode = videoConnection.getResponseCode();
                // After redirects are followed, any answer other than 200 counts as failure and
                // nothing is written.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    FuseLog.w(TAG, "Could not download file: " + cacheableAd + " got response code: " + responseCode);
                } else {
                    // onCachingStarted runs before saveFile and onCached after it returns; an
                    // IOException from saveFile skips onCached.
                    cacheableAd.onCachingStarted();
                    cacheResult =
                            mCacheManager.saveFile(cacheableAd.filename, mVastCacheConfig.ttl,
                                    cacheableAd.fileSize, cacheableAd.serveId,
                                    trackStats, getProviderDownloadTimeLimit(cacheableAd.providerId),
                                    videoConnection.getInputStream(),
                                    protectAsset ? System.currentTimeMillis() + mVastCacheConfig.assetProtectionTimeMS : null);
                    cacheableAd.onCached();
                    FuseLog.v(TAG, "File cached: " + cacheableAd);
                    downloaded = true;
                }
            } catch (IOException ex) {
                FuseLog.w(TAG, "Could not download file " + cacheableAd, ex);
            }

            if (cacheResult == null) {
                cacheResult = new CacheResult(null, 0, cacheableAd.fileSize, 401);
            }
            reportStatusUpdate(cacheableAd,
                    cacheResult.errorCode,
                    cacheResult.downloadTimestamp,
                    cacheResult.downloadDuration,
                    responseCode,
                    trackStats ? CachingType.PRE_CACHING : CachingType.ON_DEMAND);
            return downloaded;
        }
    }

    public enum AdState {NO_FILL, QUEUED, DOWNLOADING, CACHED}
}
