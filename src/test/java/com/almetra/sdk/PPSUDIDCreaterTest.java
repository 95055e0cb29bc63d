/*
 * Checks how PPSUDIDCreater picks, keeps and copies device ids: a forced UUID, and an advertising
 * ID with the UUID as fallback. Ids are copied into PPSUDIDStorage and into game.info and
 * adid.info in a package-named folder on external storage. The storage permission decides whether
 * those external files win over the store.
 */
package com.almetra.sdk;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PPSUDIDCreaterTest extends GameTest {
    private static final String ADID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    private File dir;

    @Before
    public void mountExternalStorage() {
        // External storage is marked mounted so the external files can be used; each test then
        // decides whether to grant the permission.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), game.getPackageName());
    }

    private void grantStorage() {
        shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    @Test
    public void forcedUuidIsMadeOnceAndKeptInBothCaches() throws IOException {
        grantStorage();
        String id = new PPSUDIDCreater().create(true);
        // Parsing the id and printing it back gives the same text, which shows the id is a UUID in
        // its standard form.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, new PPSUDIDCreater().create(true));
        assertEquals(id, read(new File(dir, "game.info")));
        assertEquals(id, new PPSUDIDStorage(game).getUUID());
    }

    @Test
    public void failedAdidGivesTheUuidAlsoWrittenIntoAdidSlots() throws IOException {
        grantStorage();
        // The test expects no advertising ID to be obtained here, so create(false) returns the
        // UUID and also saves it in both ADID copies.
        String id = new PPSUDIDCreater().create(false);
        assertEquals(new PPSUDIDStorage(game).getUUID(), id);
        assertEquals(id, new PPSUDIDStorage(game).getADID());
        assertEquals(id, read(new File(dir, "adid.info")));
        assertEquals(id, new PPSUDIDCreater().create(false));
    }

    @Test
    public void abnormalAdidsAreReplacedByTheUuid() throws IOException {
        grantStorage();
        File adidFile = new File(dir, "adid.info");
        String uuid = new PPSUDIDCreater().create(true);
        // Each of these short or malformed values is expected to be replaced by the UUID and
        // overwritten in adid.info. The value is also the assertion message, so a failure names
        // it.
        for (String abnormal : new String[]{"1234567", "aaaa-AAAA-aaaa", "--------"}) {
            write(adidFile, abnormal);
            assertEquals(abnormal, uuid, new PPSUDIDCreater().create(false));
            assertEquals(uuid, read(adidFile));
        }
        // A well-formed advertising ID in the file is returned unchanged.
        write(adidFile, ADID);
        assertEquals(ADID, new PPSUDIDCreater().create(false));
    }

    @Test
    public void externalCopyWinsOverTheStoreOnlyWithStoragePermission() throws IOException {
        PPSUDIDStorage storage = new PPSUDIDStorage(game);
        storage.setUUID("stored-uuid-0001");
        storage.setADID(ADID);
        write(new File(dir, "game.info"), "external-uuid-0002");
        write(new File(dir, "adid.info"), "external-adid-0003");
        // Without the permission the stored ids win over the external files; once it is granted,
        // the external files win for both kinds of id.
        assertEquals("stored-uuid-0001", new PPSUDIDCreater().create(true));
        assertEquals(ADID, new PPSUDIDCreater().create(false));
        grantStorage();
        assertEquals("external-uuid-0002", new PPSUDIDCreater().create(true));
        assertEquals("external-adid-0003", new PPSUDIDCreater().create(false));
    }

    @Test
    public void storageKeepsEachIdAndNullAsEmpty() {
        PPSUDIDStorage storage = new PPSUDIDStorage(game);
        storage.setUDID("udid-1");
        // A fresh instance is expected to read the saved values back, with a null returned as the
        // empty string.
        storage.setUUID(null);
        storage.setADID("adid-1");
        PPSUDIDStorage again = new PPSUDIDStorage(game);
        assertEquals("udid-1", again.currentUDID());
        assertEquals("", again.getUUID());
        assertEquals("adid-1", again.getADID());
    }
}
