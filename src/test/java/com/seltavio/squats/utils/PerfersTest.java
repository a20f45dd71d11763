/*
 * Exercises Perfers, the app's preference helper, under Robolectric with the test application as
 * its Context. The tests check the defaults and setters, how setting a record keeps the previous
 * record as a backup, and what reset clears or keeps. They also check which keys restore copies
 * from a map, and that the random count stops at zero. Each test first calls Statics.reset() and
 * fetches the application in setUp.
 */
package com.seltavio.squats.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.seltavio.squats.Statics;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerfersTest {

    private Context context;

    @Before
    public void setUp() {
        Statics.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settersAndDefaults() {
        assertTrue(Perfers.isFirst(context));
        assertEquals(60, Perfers.getTimeCount(context));
        assertEquals(2, Perfers.getRandomCount(context));
        // The second argument of getLevel is the fallback. With nothing stored it comes back as 7,
        // and after setLevel(context, 3) the stored 3 wins.
        assertEquals(7, Perfers.getLevel(context, 7));
        assertEquals("", Perfers.getGoogleAccountName(context));
        assertFalse(Perfers.getSyncWithGoogleFit(context));
        Perfers.setFirst(context);
        Perfers.setLevel(context, 3);
        Perfers.setGoogleFitSyncTime(context, 1234L);
        assertFalse(Perfers.isFirst(context));
        assertEquals(3, Perfers.getLevel(context, 7));
        assertEquals(1234L, Perfers.getGoogleFitSyncTime(context));
    }

    @Test
    public void recordsKeepTheirBackupAndResetClearsProgress() {
        // Storing 12 and then 15 is expected to leave 15 as the record and 12 as its backup, so
        // each setRecord moves the old record into the backup. The today record's backup is still
        // 0 after a single setTodayRecord(4).
        Perfers.setRecord(context, 12);
        Perfers.setRecord(context, 15);
        Perfers.setTodayRecord(context, 4);
        Perfers.setFirstFinish(context);
        assertEquals(15, Perfers.getRecord(context));
        assertEquals(12, Perfers.getRecordBackUp(context));
        assertEquals(0, Perfers.getTodayRecordBackUp(context));

        Perfers.setSoundStatus(context, false);
        // reset is expected to zero the records, their backups and the random count. isFirstFinish
        // is true afterwards, and the sound setting stays at the false stored just before.
        Perfers.reset(context);
        assertEquals(0, Perfers.getRecord(context));
        assertEquals(0, Perfers.getRecordBackUp(context));
        assertEquals(0, Perfers.getTodayRecord(context));
        assertEquals(0, Perfers.getRandomCount(context));
        assertTrue(Perfers.isFirstFinish(context));
        assertFalse(Perfers.getSoundStatus(context));
    }

    @Test
    public void restoreCopiesListedKeysAndZeroesRepeat() {
        // A null map is refused, and restore returns false.
        assertFalse(Perfers.restore(context, null));
        Perfers.setRepeat(context, 5);
        Perfers.setLanguage(context, 2);
        Map<String, Object> map = new HashMap<>();
        map.put("Record", 40);
        map.put("googlefit_sync_time", 99L);
        map.put("repeat", 8);
        map.put("language", 9);
        // Of the four keys in the map, Record and googlefit_sync_time are copied. repeat ends at
        // 0, not 8 or the earlier 5, and language keeps its earlier 2. So restore is expected to
        // skip language and zero repeat.
        assertTrue(Perfers.restore(context, map));
        assertEquals(40, Perfers.getRecord(context));
        assertEquals(99L, Perfers.getGoogleFitSyncTime(context));
        assertEquals(0, Perfers.getRepeat(context));
        assertEquals(2, Perfers.getLanguage(context));
    }

    @Test
    public void randomCountStopsAtZero() {
        Perfers.setRandomCount(context, 1);
        // Five decrements from 1 show that the count floors at 0 and never goes negative when the
        // flag is false.
        for (int i = 0; i < 5; i++) {
            Perfers.refreshRandomCount(context, false);
        }
        assertEquals(0, Perfers.getRandomCount(context));
        // With true the count is refilled, and the test accepts any value from 1 to 3, so the
        // exact value is not fixed.
        Perfers.refreshRandomCount(context, true);
        assertTrue(Perfers.getRandomCount(context) >= 1 && Perfers.getRandomCount(context) <= 3);
    }
}
