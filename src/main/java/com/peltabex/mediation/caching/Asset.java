/*
 * Describes one cached file: its id, file name and size, time-to-live, the serve ids using it, and
 * its download, update and display times. isConsumed and mayDeleteBeforeConsumed derive state from
 * those fields, and sortByShortestTtlOrOldestFile orders assets by ttl and then by download time.
 * equals and hashCode use the same fields and leave out protectUntilTime, so assets that differ
 * only in protection compare equal. NullProofHashSet keeps nulls out of serveIds when entries are
 * added through add.
 */
package com.peltabex.mediation.caching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;

public class Asset {

    @NonNull
    public final String id;

    public long ttl;

    @NonNull
    public final String file;

    public final long fileSize;

    /**
     * Not final: the varargs constructor replaces the set given by the delegated constructor.
     */
    @NonNull
    public NullProofHashSet<String> serveIds;

    /**
     * Determines if the asset was a pre cache asset.
     */
    final boolean wasPrecached;

    public long lastUpdateTimestamp;
    /**
     * Null means never displayed, which makes isConsumed false.
     */
    @Nullable
    public Long lastDisplayedTimestamp;
    public long downloadTimestamp;
    /**
     * Every constructor sets this to null; only setProtectUntilTime changes it, and it appears in
     * toString but not in equals or hashCode.
     */
    @Nullable
    Long protectUntilTime;

    /**
     * Timestamps default to -1 and the display time to null, so a new asset is not consumed.
     */
    Asset(@NonNull String id, long ttl, @NonNull String file, long fileSize,
            final boolean wasPrecached) {
        this(id, ttl, file, fileSize, wasPrecached, -1L, -1L, null);
    }

    Asset(@NonNull String id, long ttl, @NonNull String file, long fileSize,
            final boolean wasPrecached, final long downloadTimestamp,
            final long lastUpdateTimestamp, final @Nullable Long lastDisplayedTimeStamp) {
        this(id, ttl, file, fileSize, wasPrecached, downloadTimestamp, lastUpdateTimestamp,
                lastDisplayedTimeStamp, new NullProofHashSet<String>());
    }

    public Asset(@NonNull String id, long ttl, @NonNull String file, long fileSize,
            final boolean wasPrecached, final long downloadTimestamp,
            final long lastUpdateTimestamp, final @Nullable Long lastDisplayedTimeStamp,
            @NonNull NullProofHashSet<String> serveIds) {
        this.id = id;
        this.ttl = ttl;
        this.file = file;
        this.fileSize = fileSize;
        this.wasPrecached = wasPrecached;
        this.serveIds = serveIds;
        this.downloadTimestamp = downloadTimestamp;
        this.lastUpdateTimestamp = lastUpdateTimestamp;
        this.lastDisplayedTimestamp = lastDisplayedTimeStamp;
        this.protectUntilTime = null;
    }

    /**
     * Delegates with an empty set, then replaces it with a new one filled from the array; add
     * drops nulls and duplicates, so ("a", null, "a") yields {a}.
     */
    public Asset(@NonNull String id, long ttl, @NonNull String file, long fileSize,
            final boolean wasPrecached, final long downloadTimestamp,
            final long lastUpdateTimestamp, final @Nullable Long lastDisplayedTimeStamp,
            String... serveIds) {
        this(id, ttl, file, fileSize, wasPrecached, downloadTimestamp, lastUpdateTimestamp,
                lastDisplayedTimeStamp);
        this.serveIds = new Asset.NullProofHashSet<>();
        for (String element : serveIds) {
            this.serveIds.add(element);
        }
    }

    /**
     * Empty collection gives 0.
     */
    public static long sumOfFileSizes(Collection<Asset> assets) {
        long totalFileSize = 0;
        for (Asset asset : assets) {
            totalFileSize += asset.fileSize;
        }
        return totalFileSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Asset asset = (Asset) o;

        if (ttl != asset.ttl) {
            return false;
        }
        if (fileSize != asset.fileSize) {
            return false;
        }
        if (wasPrecached != asset.wasPrecached) {
            return false;
        }
        if (downloadTimestamp != asset.downloadTimestamp) {
            return false;
        }
        if (lastUpdateTimestamp != asset.lastUpdateTimestamp) {
            return false;
        }
        if (!id.equals(asset.id)) {
            return false;
        }
        if (!file.equals(asset.file)) {
            return false;
        }
        if (!serveIds.equals(asset.serveIds)) {
            return false;
        }
        // Two null display times are equal; null against a value is not.
        return lastDisplayedTimestamp != null ? lastDisplayedTimestamp
                .equals(asset.lastDisplayedTimestamp) : asset.lastDisplayedTimestamp == null;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        // Folds the 64-bit value into an int by XOR-ing its high and low halves.
        result = 31 * result + (int) (ttl ^ (ttl >>> 32));
        result = 31 * result + file.hashCode();
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        result = 31 * result + serveIds.hashCode();
        result = 31 * result + (wasPrecached ? 1 : 0);
        result = 31 * result + (int) (downloadTimestamp ^ (downloadTimestamp >>> 32));
        result = 31 * result + (int) (lastUpdateTimestamp ^ (lastUpdateTimestamp >>> 32));
        result = 31 * result + (lastDisplayedTimestamp != null ? lastDisplayedTimestamp.hashCode()
                : 0);
        return result;
    }

    /**
     * True only when shown after the last update: update 100 and display 150 gives true, display
     * 100 or null gives false.
     */
    public boolean isConsumed() {
        return lastDisplayedTimestamp != null
                && lastDisplayedTimestamp > lastUpdateTimestamp;
    }

    /**
     * Only a ttl of exactly 0 returns true.
     */
    public boolean mayDeleteBeforeConsumed() {
        return ttl == 0;
    }

    public void setProtectUntilTime(@Nullable Long protectUntilTime) {
        this.protectUntilTime = protectUntilTime;
    }

    /**
     * The path is built from id, not from the file field.
     */
    public File toFile(final File dir) {
        return new File(dir, id);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Asset{");
        sb.append("id='").append(id).append('\'');
        sb.append(", ttl=").append(ttl);
        sb.append(", file='").append(file).append('\'');
        sb.append(", fileSize=").append(fileSize);
        sb.append(", wasPrecached=").append(wasPrecached);
        sb.append(", serveIds=").append(serveIds);
        sb.append(", downloadTimestamp=").append(downloadTimestamp);
        sb.append(", lastUpdateTimestamp=").append(lastUpdateTimestamp);
        sb.append(", lastDisplayedTimestamp=").append(lastDisplayedTimestamp);
        sb.append(", protectUntilTime=").append(protectUntilTime);
        sb.append('}');
        return sb.toString();
    }

    static class sortByShortestTtlOrOldestFile implements Comparator<Asset> {

        @Override
        public int compare(Asset asset1, Asset asset2) {
            // Assets equal in every compared field tie before ttl is checked.
            if (asset1.equals(asset2)) {
                return 0;
            }
            // Same ttl orders by earlier download first, e.g. download 1000 before 2000; otherwise
            // a ttl of 60 sorts before 300.
            if (asset1.ttl == asset2.ttl) {
                return Long.compare(asset1.downloadTimestamp, asset2.downloadTimestamp);
            }
            return Long.compare(asset1.ttl, asset2.ttl);
        }
    }

    public static class NullProofHashSet<T> extends HashSet<T> {
        @Override
        public boolean add(T object) {
            // Null returns false and leaves the set unchanged; otherwise HashSet's result, false
            // for a duplicate.
            return object != null && super.add(object);
        }
    }
}
