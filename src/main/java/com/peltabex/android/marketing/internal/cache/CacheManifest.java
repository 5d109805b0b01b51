/*
 * Converts the cache's asset list to and from the JSON kept in manifest.json. Serialization writes
 * a version number and an array of asset objects. Deserialization reads the same layout with a
 * streaming JsonReader, rejects any other version, and turns an unexpected field or a missing
 * required one into a ManifestException. A manifest that parses but has no version field yields an
 * empty list.
 */
package com.peltabex.android.marketing.internal.cache;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.JsonReader;

import com.peltabex.mediation.caching.Asset;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CacheManifest {

    /**
     * Written by serializeManifest and required to match exactly on load; any other value makes
     * deserializeManifest throw.
     */
    private static int MANIFEST_VERSION = 1;

    /**
     * ttl and fileSize start at sentinels so a missing field can be told apart: a ttl of -2 is
     * rejected, while TTL_NEVER_EXPIRE (-1) and 0 pass, and fileSize must end up zero or more. An
     * unknown key rejects the whole manifest instead of being skipped.
     */
    private Asset readAsset(JsonReader reader) throws IOException, ManifestException {
        String id = null;
        String url = null;
        long ttl = -2;  // -2 marks a ttl that was not present in the manifest
        Long lastUpdateTimestamp = null;
        Long downloadTimestamp = null;
        long fileSize = -1;
        Long lastDisplayedTimestamp = null;
        Asset.NullProofHashSet<String> serveIds = new Asset.NullProofHashSet<>();

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("id")) {
                    id = reader.nextString();
                } else if (name.equals("ttl")) {
                    ttl = reader.nextLong();
                } else if (name.equals("file")) {
                    url = reader.nextString();
                } else if (name.equals("filesize")) {
                    fileSize = reader.nextLong();
                } else if (name.equals("downloadTimestamp")) {
                    downloadTimestamp = reader.nextLong();
                } else if (name.equals("lastUpdateTimestamp")) {
                    lastUpdateTimestamp = reader.nextLong();
                } else if (name.equals("lastDisplayedTimestamp")) {
                    lastDisplayedTimestamp = reader.nextLong();
                } else if (name.equals("serveIds")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        serveIds.add(reader.nextString());
                    }
                    reader.endArray();
                } else {
                    throw new ManifestException("An unexpected field was found in the cache manifest");
                }
            }
            reader.endObject();
        } catch (IllegalStateException e) {
            throw new ManifestException(e);
        }

        // Timestamps are not checked here: a missing downloadTimestamp or lastUpdateTimestamp
        // fails at the unboxing below with a NullPointerException, which loadSavedManifest
        // catches, discarding the whole manifest.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url) || ttl <= -2 || fileSize < 0) {
            throw new ManifestException("Invalid cache manifest.  id=" + id + " file=" + url + " ttl=" + ttl + " fileSize=" + fileSize);
        }
        //noinspection ConstantConditions
        return new Asset(id, ttl, url, fileSize, false, downloadTimestamp.longValue(), lastUpdateTimestamp.longValue(), lastDisplayedTimestamp, serveIds);
    }

    @NonNull
    AssetList deserializeManifest(@NonNull final InputStream in) throws IOException,
            ManifestException {
        AssetList manifest = new AssetList();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        // version and assets may appear in either order; assets read before a mismatched version
        // are dropped along with the exception.
        boolean validManifestFound = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("version")) {
                int foundVersion = reader.nextInt();
                if (foundVersion != MANIFEST_VERSION) {
                    throw new ManifestException(
                            "Cache manifest version mismatch. expected: " + MANIFEST_VERSION + " found: " + foundVersion);
                }
                validManifestFound = true;
            } else if (name.equals("assets")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    Asset asset = readAsset(reader);
                    manifest.put(asset.id, asset);
                }
                reader.endArray();
            }
        }
        // Without a version field, any parsed assets are discarded and an empty list is returned.
        return (validManifestFound) ? manifest : new AssetList();
    }

    @NonNull
    String serializeManifest(AssetList assets) throws JSONException {
        JSONObject top = new JSONObject();

        top.put("version", MANIFEST_VERSION);
        JSONArray jsonAssets = new JSONArray();
        // The map key is written as id, so the key, not the asset's own id field, is what is read
        // back.
        for (String id : assets.keySet()) {
            Asset asset = assets.get(id);

            JSONObject jsonAsset = new JSONObject();
            jsonAsset.put("id", id);
            jsonAsset.put("ttl", asset.ttl);
            jsonAsset.put("file", asset.file);
            jsonAsset.put("filesize", asset.fileSize);
            // serveIds is always written, as an empty array when null or empty, so readAsset finds
            // an array there.
            if (asset.serveIds != null && asset.serveIds.size() > 0) {
                jsonAsset.put("serveIds", new JSONArray(asset.serveIds));
            } else {
                jsonAsset.put("serveIds", new JSONArray());
            }
            jsonAsset.put("downloadTimestamp", asset.downloadTimestamp);
            jsonAsset.put("lastUpdateTimestamp", asset.lastUpdateTimestamp);
            // JSONObject.put with a null value removes the key, so an asset that was never
            // displayed has no lastDisplayedTimestamp field and reads back as null.
            jsonAsset.put("lastDisplayedTimestamp", asset.lastDisplayedTimestamp);
            jsonAssets.put(jsonAsset);
        }
        top.put("assets", jsonAssets);
        return top.toString();
    }

    static class ManifestException extends Exception {
        ManifestException(Exception e) {
            super(e);
        }

        ManifestException(String msg) {
            super(msg);
        }
    }

}
