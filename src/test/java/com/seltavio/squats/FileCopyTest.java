package com.seltavio.squats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileCopyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sdCardDetection() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(new FileCopy(context).sdCardDetection());
        assertEquals(context.getString(R.string.sd), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(new FileCopy(context).sdCardDetection());
    }

    @Test
    public void backupAndRestoreCopyTheFile() throws Exception {
        FileCopy copy = new FileCopy(context);
        copy.createFile();
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        assertTrue(folder.isDirectory());

        File db = File.createTempFile("squats", ".db");
        Files.write(db.toPath(), new byte[] {1, 2, 3});
        assertEquals(context.getString(R.string.backupsucceed) + " " + copy.path,
                copy.Copy(db, copy.file2, true));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.file2.toPath()));

        File restored = File.createTempFile("restored", ".db");
        assertEquals(context.getString(R.string.restoresucceed), copy.Copy(copy.file2, restored, false));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(restored.toPath()));
    }

    @Test
    public void failedCopiesReportFailure() {
        FileCopy copy = new FileCopy(context);
        copy.createFile();
        File missing = new File(copy.file, "missing.db");
        assertEquals(context.getString(R.string.backupfailed), copy.Copy(missing, copy.file2, true));
        assertEquals(context.getString(R.string.restorefailed), copy.Copy(missing, copy.file2, false));
    }
}
