/*
 * Checks FileCopy's external-storage check and its copying of the app database to a backup file
 * and back, under Robolectric's shadow environment. Copy returns a message, so results are
 * compared with resource strings. Statics.reset follows each restore so the next query reopens the
 * database file rather than a cached handle.
 */
package com.seltavio.squats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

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
        // Removed storage must report false and show the R.string.sd toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(new FileCopy(context).sdCardDetection());
        assertEquals(context.getString(R.string.sd), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(new FileCopy(context).sdCardDetection());
    }

    @Test
    public void backupAndRestoreTheDatabase() {
        Statics.reset();
        MyDataBaseAdapter db = MyDataBaseAdapter.getInstance();
        db.insertData(context, 2026, 3, 7, 50, 2, 30, 0);
        // Arguments run year, month, day, target, level, count, type; these two rows hold counts
        // 30 and 45, so the backup captures a total of 75.
        long id = db.insertData(context, 2026, 3, 8, 60, 3, 45, 0);
        FileCopy copy = new FileCopy(context);
        copy.createFile();
        // createFile is expected to create the folder named after app_name on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)).isDirectory());
        assertEquals(context.getString(R.string.backupsucceed) + " " + copy.path,
                copy.Copy(copy.dbFile, copy.file2, true));

        // Changes made after the backup: 45 becomes 5 and a row of 20 is added, so 30 + 5 + 20 =
        // 55.
        db.updateNumber(context, id, 5);
        db.insertData(context, 2026, 3, 9, 70, 4, 20, 0);
        assertEquals(55, db.getTotal(context));
        assertEquals(context.getString(R.string.restoresucceed), copy.Copy(copy.file2, copy.dbFile, false));
        // Without dropping the cached handle, the totals would not come from the restored file;
        // they return to 75, the later row reads 45 again and the added day is empty.
        Statics.reset();
        assertEquals(75, db.getTotal(context));
        assertEquals(45, db.fetchDataOfDay(context, 2026, 3, 8).get(0).getCount());
        assertEquals(0, db.fetchDataOfDay(context, 2026, 3, 9).size());

        // A restore whose backup is gone fails and keeps the database.
        copy.file2.delete();
        assertEquals(context.getString(R.string.restorefailed), copy.Copy(copy.file2, copy.dbFile, false));
        Statics.reset();
        assertEquals(75, db.getTotal(context));
    }

    @Test
    public void failedCopiesReportFailure() {
        // No rows are inserted first, and both directions are expected to report failure.
        FileCopy copy = new FileCopy(context);
        copy.createFile();
        assertEquals(context.getString(R.string.backupfailed), copy.Copy(copy.dbFile, copy.file2, true));
        assertEquals(context.getString(R.string.restorefailed), copy.Copy(copy.file2, copy.dbFile, false));
    }
}
