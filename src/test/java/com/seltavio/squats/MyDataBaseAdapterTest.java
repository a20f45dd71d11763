/*
 * Drives the MyDataBaseAdapter singleton against Robolectric's SQLite. It covers squat records,
 * their totals, updates and deletes, the availability check, alarm settings, a counter, the
 * workout log and the clear-data flag. setUp calls Statics.reset so each test opens the database
 * afresh instead of reusing a handle cached by an earlier test.
 */
package com.seltavio.squats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalrarix.lib.utils.GAUtils;
import com.seltavio.squats.entity.Workout;
import com.seltavio.squats.utils.Perfers;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyDataBaseAdapterTest {

    /**
     * One shared singleton; only its static database fields are cleared between tests.
     */
    private final MyDataBaseAdapter db = MyDataBaseAdapter.getInstance();
    private Context context;

    @Before
    public void setUp() {
        Statics.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Compares fields in the order insertData takes them, and expects Type.SQUATS even for rows
     * inserted with type value 0.
     */
    private static void assertRecord(Record r, int year, int month, int day, int target, int level, int num) {
        assertEquals(year, r.getYear());
        assertEquals(month, r.getMonth());
        assertEquals(day, r.getDay());
        assertEquals(target, r.getTarget());
        assertEquals(level, r.getLevel());
        assertEquals(num, r.getCount());
        assertEquals(Type.SQUATS, r.getWhich());
    }

    @Test
    public void recordsAreStoredFetchedAndTotalled() {
        assertEquals(MyDataBaseAdapter.DBState.NORMAL, db.checkAvailable(context));
        assertTrue(db.isEmpty(context, Type.SQUATS));
        // An empty table gives null here rather than a record.
        assertNull(db.fetchLastData(context));
        assertEquals(0, db.getTotal(context));
        long first = db.insertData(context, 2026, 3, 7, 50, 2, 30, Type.SQUATS.getValue());
        long second = db.insertData(context, 2026, 3, 7, 60, 3, 45, 0);
        // A row in another month gives the day and month queries something to leave out.
        db.insertData(context, 2026, 4, 1, 70, 4, 20, 0);

        assertFalse(db.isEmpty(context, Type.SQUATS));
        List<Record> day = db.fetchData(context, 2026, 3, 7, 0);
        assertEquals(2, day.size());
        // Rows of a day come back in insertion order, so the first inserted row is at index 0.
        assertEquals(first, day.get(0).getId());
        assertRecord(day.get(0), 2026, 3, 7, 50, 2, 30);
        assertEquals(2, db.fetchDataOfDay(context, 2026, 3, 7).size());
        assertEquals(0, db.fetchData(context, 2026, 3, 8, 0).size());
        assertEquals(2, db.fetchDataOfMonth(context, 2026, 3).size());
        assertRecord(db.fetchLastData(context), 2026, 4, 1, 70, 4, 20);
        assertRecord(db.lastDataOfType(context, Type.SQUATS), 2026, 4, 1, 70, 4, 20);
        assertRecord(db.getFirstRecord(context), 2026, 3, 7, 50, 2, 30);
        // The total sums counts over all rows, 30 + 45 + 20 = 95; the day total covers the two
        // rows of the first day, 30 + 45 = 75; a day with no rows gives 0.
        assertEquals(95, db.getTotal(context));
        assertEquals(75, db.getDayTotal(context, 2026, 3, 7));
        assertEquals(0, db.getDayTotal(context, 2025, 1, 1));

        // The short updateData changes the level, so after the three updates the row reads target
        // 61, level 9, count 46.
        assertTrue(db.updateData(context, second, 9));
        assertTrue(db.updateTarget(context, second, 61));
        assertTrue(db.updateNumber(context, second, 46));
        assertRecord(db.fetchDataOfDay(context, 2026, 3, 7).get(1), 2026, 3, 7, 61, 9, 46);
        // The long form rewrites every field, including the date, which moves the row to another
        // month.
        assertTrue(db.updateData(context, second, 2025, 12, 31, 10, 1, 5, 0));
        assertRecord(db.fetchDataOfDay(context, 2025, 12, 31).get(0), 2025, 12, 31, 10, 1, 5);

        assertTrue(db.deleteData(context, first));
        // A second delete of the same id finds nothing and returns false.
        assertFalse(db.deleteData(context, first));
        // After the delete, one row remains in each of the two months.
        assertEquals(2, db.fetchDataOfMonth(context, 2026, 4).size() + db.fetchDataOfMonth(context, 2025, 12).size());
        assertTrue(db.deleteAllDate(context));
        assertTrue(db.isEmpty(context, Type.SQUATS));
        // Clearing an already empty table returns false.
        assertFalse(db.deleteAllDate(context));
    }

    @Test
    public void checkAvailableReportsAnUnopenableDatabase() {
        // Set so that the exception event's log line begins with this id.
        GAUtils.getInstance().setGaId("UA-db");
        // A database of a later version opens but cannot be downgraded.
        File file = context.getDatabasePath("Squats_Mos.db");
        file.getParentFile().mkdirs();
        // Writes the database file directly at version 3, which checkAvailable must report as
        // RECOVERABLE.
        SQLiteDatabase later = SQLiteDatabase.openOrCreateDatabase(file, null);
        later.setVersion(3);
        later.close();
        assertEquals(MyDataBaseAdapter.DBState.RECOVERABLE, db.checkAvailable(context));

        // A folder in the database file's place cannot be opened.
        assertTrue(file.delete());
        // Recreates the path as a directory, so opening fails outright.
        assertTrue(file.mkdirs());
        assertEquals(MyDataBaseAdapter.DBState.FATAL_ERROR, db.checkAvailable(context));
        // The failure must also be logged as an analytics event of the Exception category naming
        // SQLiteException.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.startsWith("UA-db {type=event, category=Exception, action=SQLiteException"));
    }

    @Test
    public void alarmSettingsInsertOnceThenUpdate() {
        AlarmSettings defaults = db.getAlarmSettings(context);
        // Before any save, the settings carry no id and an empty ringtone.
        assertNull(defaults.getId());
        assertEquals("", defaults.getRingtone());

        defaults.setTurnon(1);
        defaults.setHours(7);
        defaults.setMinutes(30);
        defaults.setRingtone("content://bell");
        db.saveAlarmSettings(context, defaults);
        // The first save assigns an id; the second save, carrying that id, updates the same row,
        // so hours change to 8 and minutes keep 30.
        assertNotNull(defaults.getId());
        defaults.setHours(8);
        db.saveAlarmSettings(context, defaults);

        AlarmSettings saved = db.getAlarmSettings(context);
        assertEquals(defaults.getId(), saved.getId());
        assertEquals(8, saved.getHours());
        assertEquals(30, saved.getMinutes());
        assertEquals("content://bell", saved.getRingtone());
        // The overload that clears a named table, here the one holding the alarm settings.
        assertTrue(db.deleteAllDate(context, "alarm_settings"));
    }

    @Test
    public void counterCountsUpFromZero() {
        assertEquals(0, db.getCount(context));
        db.countPlus(context);
        db.countPlus(context);
        assertEquals(2, db.getCount(context));
    }

    @Test
    public void workoutLogKeepsTimesToTheSecond() {
        // With no workouts the method returns null, not an empty list.
        assertNull(db.getAllWorkout(context));
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 7, 14, 30, 5);
        // Milliseconds cleared so stored times compare equal even if they are kept to the second.
        c.set(Calendar.MILLISECOND, 0);
        Workout early = new Workout();
        early.setStartTime(c.getTimeInMillis());
        // 61000 ms is one minute and one second.
        early.setEndTime(c.getTimeInMillis() + 61000);
        early.setCount(30);
        assertTrue(db.insertWorkout(context, early));
        Workout late = new Workout();
        // 86400000 ms is one day.
        late.setStartTime(c.getTimeInMillis() + 86400000L);
        late.setEndTime(c.getTimeInMillis() + 86460000L);
        late.setCount(40);
        assertTrue(db.insertWorkout(context, late));

        List<Workout> all = db.getAllWorkout(context);
        assertEquals(2, all.size());
        assertEquals(early.getStartTime(), all.get(0).getStartTime());
        assertEquals(early.getEndTime(), all.get(0).getEndTime());
        assertEquals(30, all.get(0).getCount());
        // The cutoff is one second after early starts, so early is left out and late, a day on, is
        // kept.
        List<Workout> since = db.getAllWorkout(context, c.getTimeInMillis() + 1000);
        assertEquals(1, since.size());
        assertEquals(late.getStartTime(), since.get(0).getStartTime());
    }

    @Test
    public void creatingTheDatabaseConsumesTheClearDataFlag() {
        // Set before this test's first database access, so that access creates the database.
        Perfers.setDataVersion(context, 3);
        Perfers.setClearData(context, true);
        // Creation is expected to turn the flag off and keep data version 3.
        db.getCount(context);
        assertFalse(Perfers.getClearData(context));
        assertEquals(3, Perfers.getDataVersion(context));

        Statics.reset();
        assertTrue(context.deleteDatabase("Squats_Mos.db"));
        db.getCount(context);
        // Once the flag is off, recreating the database sets the data version to 0.
        assertEquals(0, Perfers.getDataVersion(context));
    }
}
