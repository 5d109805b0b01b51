package com.peltabex.android.marketing.internal.cache;

import com.peltabex.mediation.caching.Asset;

import java.util.HashSet;
import java.util.Set;

/**
 * The known assets keyed by id. The id is also the asset's file name in the cache dir.
 */
public class AssetList extends java.util.HashMap<String, Asset> {

    public void put(Asset asset) {
        put(asset.id, asset);
    }

    public Asset remove(Asset asset) {
        return remove(asset.id);
    }

    /**
     * A shallow copy: the list is new, the assets are shared.
     */
    @Override
    public AssetList clone() {
        return (AssetList) super.clone();
    }

    /**
     * The recorded sizes of all assets, in bytes.
     */
    public long getDiskUsage() {
        return Asset.sumOfFileSizes(values());
    }

    public Set<String> getAllFilenamesOnDisk() {
        Set<String> names = new HashSet<>();
        for (Asset asset : values()) {
            names.add(asset.id);
        }
        return names;
    }
}
