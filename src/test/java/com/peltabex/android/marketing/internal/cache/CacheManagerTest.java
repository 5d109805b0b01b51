/*
 * Robolectric tests for the on-disk asset cache. A CacheManager is built over an assets folder in
 * the context's external cache dir with a capacity of 100, and its listener records each deleted
 * file as one line of text. Files are saved from the five-byte stream hello, so usage, free space
 * and thresholds can be checked by exact numbers. Several tests write manifest.json by hand or
 * build a second manager, to see how states, times and malformed manifests are read back from the
 * folder.
 */
package com.peltabex.android.marketing.internal.cache;

import static com.peltabex.android.marketing.internal.cache.CacheManager.*;
import static org.junit.Assert.*;

import android.net.Uri;

import com.peltabex.android.Peltabex;
import com.peltabex.android.PeltabexContext;
import com.peltabex.mediation.caching.Asset;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    /**
     * Each entry is id, used, max, size, displayed flag and reason joined by spaces, so a deletion
     * report compares as a single string.
     */
    private final List<String> deleted = new ArrayList<>();
    private PeltabexContext peltabex;
    private File dir;
    private CacheManager cm;

    @Before
    public void setUp() throws IOException {
        peltabex = Peltabex.createContext(RuntimeEnvironment.getApplication());
        dir = new File(peltabex.getExternalCacheDir(), "assets");
        // Every test starts with a manager over the same folder inside a fresh context.
        cm = create();
    }

    private CacheManager create() throws IOException {
        // A capacity of 100 against five-byte files gives the 5 used and 95 free checked below.
        return Default.create(peltabex, "assets", 100, new Listener() {
            public void onAssetDeleted(Asset asset) {
            }

            public void onFileDeleted(String id, float used, float max, float size, long now, long downloaded,
                                      long updated, boolean displayed, int reason) {
                deleted.add(id + " " + used + " " + max + " " + size + " " + displayed + " " + reason);
            }
        });
    }

    private CacheResult save(String url, long ttl, long timeout) {
        // Every save passes the number 7 and the id c1; the stored file name is 7 joined to the
        // url, as in 7a.mp4, and c1 is the id the listener reports on deletion.
        return cm.saveFile(url, ttl, 7, "c1", timeout, new ByteArrayInputStream("hello".getBytes()));
    }

    private void writeManifest(String json) throws IOException {
        // The manifest is overwritten whole, and only a manager created afterwards reads it.
        try (FileWriter w = new FileWriter(new File(dir, "manifest.json"))) {
            w.write(json);
        }
    }

    @Test
    public void saveStoresFileAndRecordsItsSize() throws IOException {
        CacheResult r = save("a.mp4", 60000, 10000);
        assertEquals(FILE_SUCCESSFULLY_DOWNLOADED, r.errorCode);
        // The number 7 is joined directly to the url with no separator.
        File file = new File(dir, "7a.mp4");
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
        assertEquals(FileState.Cached, cm.getFileState("a.mp4", 7));
        assertEquals(r.downloadTimestamp, cm.getDownloadTimestamp("a.mp4", 7));
        assertEquals(Uri.fromFile(file), cm.getLocalUri("a.mp4", 7));
        // Five bytes of hello give usage 5 and, against capacity 100, 95 still free.
        assertEquals(5, cm.getCacheUsage());
        assertEquals(95, cm.getAvailableDiskSpace());
        // With usage at 5, threshold 5 is not over and threshold 4 is, so the check behaves as
        // usage strictly above the threshold.
        cm.setDiskPressureThreshold(5);
        assertFalse(cm.isOverDiskPressureThreshold());
        cm.setDiskPressureThreshold(4);
        assertTrue(cm.isOverDiskPressureThreshold());
    }

    @Test
    public void updateRefreshesTtlAndServeIds() {
        // Updating an asset that was never saved gives ERROR_UNDEFINED.
        assertEquals(ERROR_UNDEFINED, cm.updateFile("a.mp4", 7, TTL_NEVER_EXPIRE, "c2").errorCode);
        // With the expire-on-consume ttl, the file reads as Expired straight after saving.
        Long downloaded = save("a.mp4", TTL_EXPIRE_ON_CONSUME, 10000).downloadTimestamp;
        assertEquals(FileState.Expired, cm.getFileState("a.mp4", 7));
        // The update keeps the first download timestamp, switches the ttl to never-expire so the
        // state becomes Cached, and adds c2 as a second serve id.
        CacheResult r = cm.updateFile("a.mp4", 7, TTL_NEVER_EXPIRE, "c2");
        assertEquals(FILE_ALREADY_CACHED, r.errorCode);
        assertEquals(downloaded, r.downloadTimestamp);
        assertEquals(FileState.Cached, cm.getFileState("a.mp4", 7));
        assertEquals(2, cm.getAllAssets().get("7a.mp4").serveIds.size());
    }

    @Test
    public void deleteRemovesFileAndReportsIt() {
        save("a.mp4", 60000, 10000);
        // Marking the file as displayed is what makes the listener's displayed flag true.
        cm.markFileAsDisplayed("a.mp4", 7);
        cm.deleteAsset(cm.getAllAssets().get("7a.mp4"), DeleteReason.FAILURE);
        // Expected line: id c1, used 5.0 of max 100.0, size 5.0, displayed true, and FAILURE
        // reported as reason 3.
        assertEquals("[c1 5.0 100.0 5.0 true 3]", deleted.toString());
        assertFalse(new File(dir, "7a.mp4").exists());
        // After deletion the asset is gone from the manager as well, so its state is Unknown.
        assertEquals(FileState.Unknown, cm.getFileState("a.mp4", 7));
    }

    @Test
    public void statesFollowManifestTimesAndDisplay() throws IOException {
        // Both ids are the number 0 joined to a url. Asset 0old was downloaded at time 1 with ttl
        // 5, so it expired long ago; 0new has ttl Long.MAX_VALUE and is expected to stay Cached.
        writeManifest("{\"version\":1,\"assets\":["
                + "{\"id\":\"0old\",\"ttl\":5,\"file\":\"o\",\"filesize\":1,\"downloadTimestamp\":1,\"lastUpdateTimestamp\":1},"
                + "{\"id\":\"0new\",\"ttl\":" + Long.MAX_VALUE + ",\"file\":\"n\",\"filesize\":1,\"downloadTimestamp\":1,\"lastUpdateTimestamp\":1}]}");
        cm = create();
        assertEquals(FileState.Expired, cm.getFileState("old", 0));
        assertEquals(FileState.Cached, cm.getFileState("new", 0));
        cm.markFileAsDisplayed("new", 0);
        // Display turns a Cached asset into Consumed.
        assertEquals(FileState.Consumed, cm.getFileState("new", 0));
    }

    @Test
    public void purgeDeletesOnlyUnknownFiles() throws IOException {
        save("a.mp4", 60000, 10000);
        assertTrue(new File(dir, "stray").createNewFile());
        // Only stray is removed, leaving the saved asset and manifest.json as the two entries.
        assertEquals(1, cm.purgeUnknownFiles());
        assertEquals(2, dir.list().length); // the asset and the manifest
    }

    @Test
    public void timeoutAndOutsideDirAreErrors() {
        // A zero timeout ends the save with ERROR_VIDEO_TIMEOUT.
        assertEquals(ERROR_VIDEO_TIMEOUT, save("a.mp4", 60000, 0).errorCode);
        // A url that climbs out of the folder with .. is refused: there is no timestamp, nothing
        // is written beside the folder and no asset is recorded.
        CacheResult r = save("/../../x", 60000, 10000);
        assertEquals(ERROR_GENERAL_LINEAR, r.errorCode);
        assertNull(r.downloadTimestamp);
        assertFalse(new File(dir.getParentFile(), "x").exists());
        assertEquals(0, cm.getAllAssets().size());
    }

    @Test
    public void urlWithSeparatorsIsSavedInItsFolders() {
        assertEquals(FILE_SUCCESSFULLY_DOWNLOADED, save("https://cdn.example/v/a.mp4", 60000, 10000).errorCode);
        // The slashes in the url become nested folders under the assets directory.
        assertTrue(new File(dir, "7https://cdn.example/v/a.mp4").isFile());
        assertEquals(FileState.Cached, cm.getFileState("https://cdn.example/v/a.mp4", 7));
    }

    @Test
    public void manifestIsReadBackByNewManager() throws IOException {
        save("a.mp4", 60000, 10000);
        cm.markFileAsDisplayed("a.mp4", 7);
        AssetList saved = cm.getAllAssets();
        // A new manager reading the manifest must produce an AssetList equal to the live one,
        // after the display mark has been set.
        assertEquals(saved, create().getAllAssets());
    }

    @Test
    public void badManifestIsDropped() throws IOException {
        save("a.mp4", 60000, 10000);
        // Two rejected manifests, an unsupported version 2 and an asset with no timestamps, each
        // leave the new manager with no assets.
        for (String bad : new String[]{"{\"version\":2,\"assets\":[]}",
                "{\"version\":1,\"assets\":[{\"id\":\"x\",\"ttl\":1,\"file\":\"f\",\"filesize\":1}]}"}) {
            writeManifest(bad);
            cm = create();
            assertEquals(0, cm.getAllAssets().size());
        }
        // With the manifest entries dropped, the saved 7a.mp4 counts as unknown and is the one
        // file purged.
        assertEquals(1, cm.purgeUnknownFiles());
    }
}
