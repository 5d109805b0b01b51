/*
 * Keeps downloaded files in a directory under the app's external cache and records each one as an
 * Asset in an in-memory list, which is written to manifest.json after each change. Default.create
 * builds the directory and loads the saved manifest through init, and startup then deletes any
 * file in that directory that the manifest does not name. saveFile streams bytes to disk and
 * registers the asset, updateFile and markFileAsDisplayed change a known asset, and deleteAsset
 * removes a file and its entry together and tells the Listener. Every public method is
 * synchronized on the instance, so the asset list, the downloading-id set and the manifest file
 * are changed by one thread at a time. Assets are keyed by generateHash of URL and module id.
 */
package com.peltabex.android.marketing.internal.cache;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.logger.PeltabexLogger;
import com.peltabex.mediation.caching.Asset;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * The CacheManager manages on-disk caching of file assets.  It maintains a manifest that
 * stores meta-data about the cached files it knows about.
 */
public abstract class CacheManager {

    /**
     * Stored beside the cached files; the unknown-file filter excludes this name, so purging never
     * deletes the manifest.
     */
    private static final String MANIFEST_FILE = "manifest.json";

    /**
     * Result codes placed in CacheResult: ERROR_UNDEFINED when updateFile finds no asset,
     * ERROR_GENERAL_LINEAR on an IOException while saving, ERROR_VIDEO_TIMEOUT when saving runs
     * past its timeout, and the two success codes for a fresh write and an already known asset.
     */
    public static final int ERROR_UNDEFINED = 900;
    public static final int ERROR_GENERAL_LINEAR = 400;
    public static final int ERROR_VIDEO_TIMEOUT = 402;
    public static final int FILE_SUCCESSFULLY_DOWNLOADED = 0;
    public static final int FILE_ALREADY_CACHED = 1001;

    /**
     * TTL_NEVER_EXPIRE is kept as is in an asset's ttl, while any other ttl is turned into an
     * absolute expiry time by adding the current time; a ttl of 0 therefore expires at the moment
     * of saving.
     */
    public static final int TTL_EXPIRE_ON_CONSUME = 0;
    public static final int TTL_NEVER_EXPIRE = -1;

    private static final String TAG = CacheManager.class.getName();

    @NonNull
    private final Listener mListener;
    @NonNull
    private final Logger mLogger;
    @NonNull
    private final TimeProvider mTimeProvider;
    /**
     * Replaced by the loaded manifest in init; saveManifest serializes a clone of it.
     */
    @NonNull
    private AssetList mKnownAssets;
    /**
     * Null until init runs, which Stub never calls.
     */
    @Nullable
    private File mCacheDir;
    /**
     * Zero until setDiskPressureThreshold is called, so before that any non-zero usage counts as
     * over the threshold.
     */
    private long mDiskPressureThreshold;
    private long mMaxCacheSize;
    /**
     * Ids read by deleteAsset, which refuses to delete them, and by getFileState, which reports
     * them as Downloading when no asset is known for them.
     */
    @NonNull
    private final Set<String> mCurrentlyDownloadingIds;
    @NonNull
    private CacheManifest mCacheManifest;

    /**
     * Only stores collaborators; the cache directory and the saved manifest come later from init,
     * so a newly constructed instance has no directory.
     */
    protected CacheManager(@NonNull CacheManifest manifest,
                           @NonNull TimeProvider time,
                           long maxCacheSize,
                           @NonNull Listener listener,
                           @NonNull Logger logger) {
        mCacheManifest = manifest;
        mTimeProvider = time;
        mMaxCacheSize = maxCacheSize;
        mListener = listener;
        mLogger = logger;

        mCurrentlyDownloadingIds = new HashSet<>();
        mKnownAssets = new AssetList();
    }

    /**
     * Deletes the asset identified by the given file and module id, if it is known.
     */
    private void deleteFile(@NonNull final String file, final int moduleId, @NonNull final DeleteReason reason) {
        // Builds the same key that saveFile used, so a file and module pair finds its asset; an
        // unknown pair does nothing.
        String assetId = generateHash(file, moduleId);
        final Asset asset = mKnownAssets.get(assetId);
        if (asset != null) {
            deleteAsset(asset, reason);
        }
    }

    /**
     * Lists entries directly in mCacheDir whose names are not in knownFiles; with no directory
     * yet, or when listFiles returns null on failure, the result is an empty array so callers can
     * loop without a null check.
     */
    @NonNull
    private File[] getUnknownFiles(@NonNull final Set<String> knownFiles) {
        // Find files in the cache dir that are neither known assets nor the manifest file
        File[] unknownFiles = {};
        if (mCacheDir == null) {
            return unknownFiles;
        } else {
            unknownFiles = mCacheDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    return !knownFiles.contains(name) && !name.equals(MANIFEST_FILE);
                }
            });

            if (unknownFiles == null) {
                unknownFiles = new File[]{};
            }
        }
        return unknownFiles;
    }

    /**
     * Must run before any file operation: mCacheDir is set first because loadSavedManifest reads
     * the manifest from that directory.
     */
    private void init(@NonNull File rootCacheDir, @NonNull String cacheDirectoryName) throws IOException {
        mCacheDir = setupDirectory(new File(rootCacheDir, cacheDirectoryName));
        mKnownAssets = loadSavedManifest();
    }

    /**
     * Returns an empty list when no manifest exists or reading it fails in any way, including a
     * version mismatch or a bad field; startup's purge then treats every cached file as unknown
     * and deletes it.
     */
    private AssetList loadSavedManifest() {
        AssetList manifest = new AssetList();
        File manifestFile = new File(mCacheDir, MANIFEST_FILE);
        if (manifestFile.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(manifestFile);
                manifest = mCacheManifest.deserializeManifest(inputStream);
                mLogger.d(TAG, "Loaded manifest from disk: " + manifest.size() + " assets");
                mLogger.v(TAG, "Manifest:\n" + manifest.values());
            } catch (IOException | CacheManifest.ManifestException | RuntimeException e) {
                mLogger.d(TAG, "Error occurred trying to load manifest");
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            mLogger.d(TAG, "No stored manifest");
        }
        return manifest;
    }

    /**
     * Rewrites the whole manifest on each call; a failure is only logged, so the in-memory list
     * and the file can differ until the next successful save.
     */
    private void saveManifest() {
        long start = mTimeProvider.getNanoTime();
        File manifestFile = new File(mCacheDir, MANIFEST_FILE);
        FileWriter out = null;
        try {
            // Serialized before the FileWriter is opened, so a JSONException leaves the previous
            // manifest file untouched.
            String manifestContent = mCacheManifest.serializeManifest(mKnownAssets.clone());
            out = new FileWriter(manifestFile);
            out.write(manifestContent);
            long elapsed = mTimeProvider.getNanoTime() - start;
            mLogger.d(TAG, "Saved manifest to disk: " + mKnownAssets.size() + " assets. Total size: "
                    + mKnownAssets.getDiskUsage() + " in " + elapsed + "ns");
        } catch (IOException | JSONException e) {
            mLogger.e(TAG, "Failed to serialize cache manifest");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling with a longer name from passing: with dir /c/cache, a file /c/cache2/x does
     * not start with /c/cache/ and is rejected.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String basePath = dir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * A plain file with the directory's name is deleted first, since mkdirs cannot make a
     * directory over it. The results of mkdirs and setReadable are ignored because mkdirs also
     * returns false when the directory already exists; the final isDirectory check is the only
     * test of success. setReadable(true, true) grants read access to the owner only.
     */
    private static File setupDirectory(File cacheDir) throws IOException {
        if (cacheDir.isFile()) {
            if (!cacheDir.delete()) {
                throw new IOException("Failed to create " + cacheDir + " because a file in that name is present " +
                        "and cannot be deleted");
            }
        }

        //noinspection ResultOfMethodCallIgnored
        cacheDir.mkdirs();
        //noinspection ResultOfMethodCallIgnored
        cacheDir.setReadable(true, true);

        if (!cacheDir.isDirectory()) {
            throw new IOException("Failed to create " + cacheDir);
        }

        return cacheDir;
    }

    /**
     * Deletes the asset's file from the local cache and removes it from the manifest.
     * Assets that are currently downloading are not deleted.
     */
    public synchronized void deleteAsset(@NonNull final Asset asset, @NonNull final DeleteReason reason) {
        // A download in progress wins over any delete request, whatever the reason.
        if (mCurrentlyDownloadingIds.contains(asset.id)) {
            mLogger.d(TAG, "Ignoring delete request for asset as it is currently downloading: " + asset);
        } else {
            mLogger.v(TAG, "Deleting asset: " + asset);
            // Usage is read before removal, so the listener receives the byte count that still
            // includes this asset.
            long cacheUsageBefore = getCacheUsage();
            File fileToDelete = asset.toFile(mCacheDir);
            // The result of delete is ignored: the entry leaves the list and the manifest even
            // when the file could not be deleted.
            boolean ignored = fileToDelete.delete();
            mKnownAssets.remove(asset);
            mListener.onAssetDeleted(asset);
            // Serve ids are sent as one comma-joined string, and the displayed flag is true only
            // for a non-null, positive lastDisplayedTimestamp.
            mListener.onFileDeleted(
                    TextUtils.join(",", asset.serveIds),
                    cacheUsageBefore,
                    mMaxCacheSize,
                    asset.fileSize,
                    mTimeProvider.getCurrentTime(),
                    asset.downloadTimestamp,
                    asset.lastUpdateTimestamp,
                    asset.lastDisplayedTimestamp != null && asset.lastDisplayedTimestamp > 0,
                    reason.id
            );
            saveManifest();
        }
    }

    /**
     * Prefixes the decimal module id to the URL, so module 7 and URL a/v.mp4 give "7a/v.mp4". That
     * string is both the asset key and the file name under mCacheDir.
     */
    public synchronized String generateHash(String anURL, int uniqueId) {
        return Integer.toString(uniqueId) + anURL;
    }

    public synchronized AssetList getAllAssets() {
        return mKnownAssets.clone();
    }

    /**
     * The number of bytes still available to the cache: the maximum cache size minus the
     * current cache usage.
     */
    public synchronized long getAvailableDiskSpace() {
        // Can be negative when usage exceeds the limit, for example after setMaxCacheSize lowers
        // it: a limit of 100 with usage of 150 gives -50.
        return getMaxCacheSize() - getCacheUsage();
    }

    /**
     * The current number of bytes used by the cache.  (This is not the amount of space available.
     * That can be calculated using {@link #getAvailableDiskSpace()}.)
     */
    public synchronized long getCacheUsage() {
        return mKnownAssets.getDiskUsage();
    }

    public synchronized long getCurrentTime() {
        return mTimeProvider.getCurrentTime();
    }

    public synchronized long getDiskPressureThreshold() {
        return mDiskPressureThreshold;
    }

    /**
     * The time that the asset (identified by its file url and id tuple) was downloaded, or null if it is not known.
     *
     * @param id The file URL of the asset
     * @return The download time, as UTC millis resolution, or null if it doesn't exist
     */
    @Nullable
    public synchronized Long getDownloadTimestamp(final String id, final int moduleId) {
        String assetId = generateHash(id, moduleId);
        final Asset asset = mKnownAssets.get(assetId);
        if (asset != null) {
            return asset.downloadTimestamp;
        } else {
            return null;
        }
    }

    /**
     * The FileState of the asset with the given asset id.
     *
     * @param id The asset id
     * @return The state of the asset
     */
    public synchronized FileState getFileState(@NonNull String id) {
        // A known asset is Cached or Consumed while its ttl is TTL_NEVER_EXPIRE or still in the
        // future, and Expired otherwise, even if it was consumed. Example: ttl 1,060,000 gives
        // Cached with the clock at 1,000,000 and Expired at 1,060,000, since timeIsInFuture needs
        // a strictly later time. The downloading set decides between Downloading and Unknown only
        // when no asset is known.
        Asset asset = mKnownAssets.get(id);
        if (asset != null) {
            return asset.ttl == TTL_NEVER_EXPIRE || mTimeProvider.timeIsInFuture(asset.ttl) ?
                    asset.isConsumed() ? FileState.Consumed : FileState.Cached :
                    FileState.Expired;
        }
        return mCurrentlyDownloadingIds.contains(id) ? FileState.Downloading : FileState.Unknown;
    }

    /**
     * Takes the URL and module id and builds the key with generateHash; the one-argument overload
     * expects a key that is already built.
     */
    public synchronized FileState getFileState(@NonNull final String id, final int moduleId) {
        String assetId = generateHash(id, moduleId);
        return getFileState(assetId);
    }

    @Nullable
    public synchronized Uri getLocalUri(@NonNull String id) {
        // Null for an unknown key; nothing here checks that the file still exists at the returned
        // location.
        Asset asset = mKnownAssets.get(id);
        if (asset == null) {
            return null;
        }
        File file = asset.toFile(mCacheDir);
        return Uri.fromFile(file);
    }

    public synchronized Uri getLocalUri(@NonNull final String id, final int moduleId) {
        String assetId = generateHash(id, moduleId);
        return getLocalUri(assetId);
    }

    public synchronized long getMaxCacheSize() {
        return mMaxCacheSize;
    }

    /**
     * Strictly greater: usage equal to the threshold does not count as over it.
     */
    public synchronized boolean isOverDiskPressureThreshold() {
        return getCacheUsage() > getDiskPressureThreshold();
    }

    /**
     * Marks a file as having been displayed by recording the current time on its asset
     * and saving the manifest.
     */
    public synchronized void markFileAsDisplayed(@NonNull final String id, final int moduleId) {
        // Unknown pairs are ignored. The stored time later sets the hasBeenDisplayed flag in
        // deleteAsset's listener call.
        String assetId = generateHash(id, moduleId);
        final Asset asset = mKnownAssets.get(assetId);
        if (asset != null) {
            asset.lastDisplayedTimestamp = mTimeProvider.getCurrentTime();
            saveManifest();
        }
    }

    public synchronized int purgeUnknownFiles() {
        // Only files whose delete succeeds are counted, so the result can be lower than the number
        // of unknown entries found.
        int numDeleted = 0;
        Set<String> knownFiles = mKnownAssets.getAllFilenamesOnDisk();
        File[] unknownFiles = getUnknownFiles(knownFiles);
        for (File file : unknownFiles) {
            if (file.delete()) {
                numDeleted++;
            }
        }
        mLogger.d(TAG, "Deleted " + numDeleted + " unknown files from cache dir");
        return numDeleted;
    }

    @NonNull
    public synchronized CacheResult saveFile(String anURL, long ttl, int moduleId, String creativeId, long timeout, InputStream is) {
        // The result carries a null timestamp on timeout or IOException and the current time on
        // success; the asset is registered and the manifest saved only on success.
        String assetId = generateHash(anURL, moduleId);
        FileOutputStream out = null;
        // start is in nanoseconds and is used only to measure elapsed time, while now is
        // wall-clock milliseconds stored on the asset.
        long start = mTimeProvider.getNanoTime();
        long now = mTimeProvider.getCurrentTime();
        long downloadTime;
        try {
            // The name comes from the URL, so it may contain ".." or separators; the canonical
            // check rejects any file resolving outside mCacheDir, and the folders that the
            // separators name inside it are made.
            File cacheFile = new File(mCacheDir, generateHash(anURL, moduleId));
            if (!isInsideDirectory(mCacheDir != null ? mCacheDir : new File(""), cacheFile)) {
                throw new IOException("Cache file is outside the cache directory");
            }
            cacheFile.getAbsoluteFile().getParentFile().mkdirs();
            out = new FileOutputStream(cacheFile);
            byte[] buffer = new byte[4 * 1024];
            int lenRead;
            while ((lenRead = is.read(buffer)) != -1) {
                // Elapsed nanoseconds divided by 1,000,000 give milliseconds, the unit of timeout.
                // With a timeout of 5000, the first read that finishes at 5000 ms or later returns
                // ERROR_VIDEO_TIMEOUT before its chunk is written; bytes already written stay in
                // the file, but no asset is recorded.
                downloadTime = (mTimeProvider.getNanoTime() - start) / (1000 * 1000);
                if (downloadTime >= timeout) {
                    return new CacheResult(null, downloadTime, moduleId, ERROR_VIDEO_TIMEOUT);
                }
                out.write(buffer, 0, lenRead);
            }
        } catch (IOException e) {
            mLogger.w(TAG, "An error occured downloading a file");
            downloadTime = (mTimeProvider.getNanoTime() - start) / (1000 * 1000);
            return new CacheResult(null, downloadTime, moduleId, ERROR_GENERAL_LINEAR);
        } finally {
            // Both streams are closed here on every path, including the caller's input stream, so
            // the caller must not reuse it after this call.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Example: a ttl of 60,000 saved at now 1,000,000 expires at 1,060,000, while
        // TTL_NEVER_EXPIRE stays -1.
        long expires = ttl;
        if (ttl != TTL_NEVER_EXPIRE) {
            expires += now;
        }
        // The size is read from the file on disk after the finally block has closed the output
        // stream.
        Asset asset = new Asset(assetId, expires, anURL, new File(mCacheDir, assetId).length(), false, now, now, null, creativeId);
        mKnownAssets.put(asset);

        downloadTime = (mTimeProvider.getNanoTime() - start) / (1000 * 1000);
        saveManifest();
        return new CacheResult(now, downloadTime, moduleId, FILE_SUCCESSFULLY_DOWNLOADED);
    }

    public synchronized void setDiskPressureThreshold(long diskPressureThresholdBytes) {
        mDiskPressureThreshold = diskPressureThresholdBytes;
    }

    /**
     * Only changes the limit; nothing is evicted here.
     */
    public synchronized void setMaxCacheSize(long maxCacheSizeBytes) {
        mMaxCacheSize = maxCacheSizeBytes;
    }

    /**
     * Call this once the manifest is loaded, since every file that the manifest does not name is
     * deleted.
     */
    public synchronized void startup() {
        purgeUnknownFiles();
    }

    @NonNull
    public synchronized CacheResult updateFile(String anURL, int moduleId, int ttl, String creativeId) {
        // Refreshes a known asset without touching its file: the expiry is reset relative to now,
        // the creative id is added to its serve ids, and the result carries the original download
        // time with FILE_ALREADY_CACHED. An unknown pair returns ERROR_UNDEFINED and changes
        // nothing.
        long now = mTimeProvider.getCurrentTime();
        String assetId = generateHash(anURL, moduleId);
        final Asset asset = mKnownAssets.get(assetId);
        if (asset == null) {
            return new CacheResult(now, 0, moduleId, ERROR_UNDEFINED);
        }

        asset.lastUpdateTimestamp = now;
        // Example: ttl 30,000 at now 2,000,000 sets the expiry to 2,030,000.
        asset.ttl = ttl == TTL_NEVER_EXPIRE ? TTL_NEVER_EXPIRE : ttl + now;
        asset.serveIds.add(creativeId);

        saveManifest();
        return new CacheResult(asset.downloadTimestamp, 0, moduleId, FILE_ALREADY_CACHED);
    }

    /**
     * Each state carries an explicit id that differs from its declaration position; code that
     * stores or reports a state should use id, not the ordinal.
     */
    public enum FileState {
        Unknown(-1),
        Downloading(5),
        Cached(4),
        @SuppressWarnings("unused")
        Invalid(2),
        Expired(1),
        Consumed(3);

        public final int id;

        FileState(final int id) {
            this.id = id;
        }
    }

    /**
     * Supplies wall-clock milliseconds for stored timestamps and expiry, and nanoseconds for
     * measuring durations.
     */
    public interface TimeProvider {
        long getCurrentTime();

        long getNanoTime();

        boolean timeIsInFuture(long epochTimeMillis);
    }

    public interface Logger {
        void d(String tag, String message);

        void e(String tag, String message);

        void i(String tag, String message);

        void v(String tag, String message);

        void w(String tag, String message);
    }

    /**
     * Called from deleteAsset while the manager's lock is held: onAssetDeleted first, then
     * onFileDeleted with the usage before deletion, the size limit, the file size, the current
     * time and the asset's timestamps, the byte counts widened to float.
     */
    public interface Listener {
        void onAssetDeleted(Asset asset);

        void onFileDeleted(
                @NonNull final String id,
                final float previousUsedBytes,
                final float maxCacheCapacity,
                final float fileSize,
                long currentTimestampOnDisk,
                long downloadTimestampOnDisk,
                long lastUpdateTimestampOnDisk,
                boolean hasBeenDisplayed,
                int deletionReason);
    }

    /**
     * A manager with no cache directory, a clock fixed at zero that never reports a future time, a
     * zero size limit, and a listener and logger that do nothing. Because timeIsInFuture is always
     * false, any asset whose ttl is not TTL_NEVER_EXPIRE reads as Expired.
     */
    public static final class Stub extends CacheManager {

        private Stub() {
            super(new CacheManifest(),
                    new TimeProvider() {
                        @Override
                        public long getCurrentTime() {
                            return 0;
                        }

                        @Override
                        public long getNanoTime() {
                            return 0;
                        }

                        @Override
                        public boolean timeIsInFuture(long epochTimeMillis) {
                            return false;
                        }
                    },
                    0,
                    new Listener() {
                        @Override
                        public void onAssetDeleted(Asset asset) {
                        }

                        @Override
                        public void onFileDeleted(
                                @NonNull String id,
                                float previousUsedBytes,
                                float maxCacheCapacity,
                                float fileSize,
                                long currentTimestampOnDisk,
                                long downloadTimestampOnDisk,
                                long lastUpdateTimestampOnDisk,
                                boolean hasBeenDisplayed,
                                int deletionReason) {
                        }
                    },
                    new Logger() {
                        @Override
                        public void d(String tag, String message) {
                        }

                        @Override
                        public void e(String tag, String message) {
                        }

                        @Override
                        public void i(String tag, String message) {
                        }

                        @Override
                        public void v(String tag, String message) {
                        }

                        @Override
                        public void w(String tag, String message) {
                        }
                    });
        }

        public static CacheManager create() {
            return new Stub();
        }
    }

    public static final class Default extends CacheManager {

        private Default(long maxCacheSize,
                        @NonNull Listener listener,
                        @NonNull Logger logger) {
            super(new CacheManifest(), new TimeProviderImpl(), maxCacheSize, listener, logger);
        }

        /**
         * Throws IOException when the external cache directory is unavailable or the cache
         * directory cannot be created. On success the manifest is already loaded, but startup
         * still has to be called to purge unknown files.
         */
        public static CacheManager create(@NonNull PeltabexContext peltabex,
                                          @NonNull String cacheRelativePath,
                                          long maxCacheSize,
                                          @NonNull Listener listener) throws IOException {
            File rootCacheDirectory = peltabex.getExternalCacheDir();
            if (rootCacheDirectory == null) {
                throw new IOException("External cache directory is unavailable");
            }
            CacheManager cacheManager = new Default(maxCacheSize, listener, new LoggerImpl(peltabex.getLogger()));
            cacheManager.init(rootCacheDirectory, cacheRelativePath);
            return cacheManager;
        }

        private static final class TimeProviderImpl implements TimeProvider {
            @Override
            public long getCurrentTime() {
                return System.currentTimeMillis();
            }

            @Override
            public long getNanoTime() {
                return System.nanoTime();
            }

            @Override
            public boolean timeIsInFuture(long epochTimeMillis) {
                // Strictly earlier: a time equal to the current time is not in the future.
                return System.currentTimeMillis() < epochTimeMillis;
            }
        }

        private static final class LoggerImpl implements Logger {

            private PeltabexLogger mLogger;

            private LoggerImpl(PeltabexLogger logger) {
                mLogger = logger;
            }

            @Override
            public void d(String tag, String message) {
                mLogger.d(tag, message);
            }

            @Override
            public void e(String tag, String message) {
                mLogger.e(tag, message);
            }

            @Override
            public void i(String tag, String message) {
                mLogger.i(tag, message);
            }

            @Override
            public void v(String tag, String message) {
                mLogger.v(tag, message);
            }

            @Override
            public void w(String tag, String message) {
                mLogger.w(tag, message);
            }
        }
    }
}
