/*
 * Stores and reads squat records, alarm settings, a single counter and a backup table of workouts
 * in one SQLite database, reached through a lazily created singleton. Each public method calls
 * open first, which builds the shared helper and writable database on first use. It then runs its
 * statement and calls close, which leaves the connection open so later calls reuse it. Record rows
 * are mapped from cursors column by column. Workout rows pack the time of day into integers
 * through getTimeInteger and setTimeFromInteger. checkAvailable tries an open and sorts any
 * failure into recoverable or fatal.
 */
package com.seltavio.squats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalrarix.lib.utils.GAUtils;
import com.seltavio.squats.entity.Workout;
import com.seltavio.squats.utils.Perfers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 这里实现了数据库的操作, 采用的单例模式
 */
public class MyDataBaseAdapter {

    // 数据库名称
    private static final String DB_NAME = "Squats_Mos.db";
    // 数据表名称
    private static final String DB_TABLE = "SquatsRecord";
    /**
     * Filled by insertWorkout with the same column names as DB_TABLE, but MONTH holds the packed
     * start time, DAY the end year and TARGET the packed end time.
     */
    private static final String DB_TABLE_BACKUP = "SquatsRecordBackup";

    /**
     * Cursor readers use column indexes in DB_CREATE order, not declaration order: _id 0, year 1,
     * month 2, day 3, target 4, level 5, num 6, which 7.
     */
    public static final String KEY_ID = "_id";
    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String LEVEL = "level";
    public static final String NUM = "num";
    public static final String WHICH = "which";
    public static final String TARGET = "target";

    // 数据库版本
    private static final int DB_VERSION = 2;

    // 创建数据表
    private static final String DB_CREATE =
            "CREATE TABLE " + DB_TABLE + " (" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    YEAR + " INTEGER," +
                    MONTH + " INTEGER," +
                    DAY + " INTEGER," +
                    TARGET + " INTEGER," +
                    LEVEL + " INTEGER," +
                    NUM + " INTEGER," +
                    WHICH + " INTEGER);";

    /**
     * Same columns as DB_TABLE; getAllWorkout reads them back with the workout meanings, not the
     * record ones.
     */
    private static final String DB_CREATEBACKUP =
            "CREATE TABLE " + DB_TABLE_BACKUP + " (" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    YEAR + " INTEGER," +
                    MONTH + " INTEGER," +
                    DAY + " INTEGER," +
                    TARGET + " INTEGER," +
                    LEVEL + " INTEGER," +
                    NUM + " INTEGER," +
                    WHICH + " INTEGER);";

    /**
     * Created by onCreate and, for version 1 files, by onUpgrade; getAlarmSettings and
     * saveAlarmSettings read and write it.
     */
    private static final String DATABASE_CREATE_ALARM = "create table alarm_settings " +
            "(_id integer primary key autoincrement," +
            "turn_on integer not null," +
            "time_hours integer not null," +
            "time_minutes integer not null," +
            "ringtone_path text not null," +
            "vibrate integer not null," +
            "advanced integer not null);";

    /**
     * onCreate seeds one row with count 0, which getCount and countPlus rely on.
     */
    private static final String DB_COUNT = "create table my_count " +
            "(_id integer primary key autoincrement," +
            "count integer unique not null);";
    
    /**
     * Static, so every caller shares one helper and one connection; this class never sets them
     * back to null.
     */
    private static SQLiteDatabase mSQLiteDatabase = null;
    private static DatabaseHelper mDatabaseHelper = null;

    private MyDataBaseAdapter() {
    }

    /**
     * Holder class: the instance is built when getInstance first touches this class, and JVM class
     * initialization ensures it is built once even with concurrent callers.
     */
    private static class MyDataBaseAdapterContainer {
        private static MyDataBaseAdapter instance = new MyDataBaseAdapter();
    }

    public static MyDataBaseAdapter getInstance() {
        return MyDataBaseAdapterContainer.instance;
    }

    /**
     * Open the shared database if it is not open yet.
     */
    private synchronized void open(Context ctx) {
        // The helper keeps the Context from the first call; contexts passed later are ignored
        // here.
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(ctx);
        }
        if (mSQLiteDatabase == null) {
            // First open runs onCreate or onUpgrade as needed, and throws if the file cannot be
            // opened, which checkAvailable catches.
            mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        }
    }

    /**
     * Does nothing; the shared database stays open.
     */
    public void close() {
    }

    public enum DBState {
        NORMAL,
        RECOVERABLE,
        FATAL_ERROR
    }

    /**
     * 检测数据库是否可用, returns the state of the database.
     */
    public DBState checkAvailable(Context ctx) {
        // Stays NORMAL only if open completes without throwing.
        DBState state = DBState.NORMAL;
        try {
            open(ctx);
            close();
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure starts as RECOVERABLE; only the known message texts below raise it to
            // FATAL_ERROR.
            state = DBState.RECOVERABLE;
            // Sends the failure to analytics before classifying it, so every failed check is
            // reported, whatever state it ends in.
            GAUtils.getInstance().sendEvent(ctx, "Exception", "SQLiteException", t.getLocalizedMessage(), 0L);
            String errorMessage = t.getMessage();
            // From API 28 on, Android wraps SQLite's own open error ("Could not open database") in
            // a "Cannot open database" exception, so the cause's message is read too.
            if (t.getCause() != null && t.getCause().getMessage() != null) {
                // If the outer message is null, string concatenation yields "null\n" plus the
                // cause text, so the cause is still searched; e.g. a null message with cause
                // "Could not open database" ends FATAL_ERROR.
                errorMessage = errorMessage + "\n" + t.getCause().getMessage();
            }
            // Null only when neither the throwable nor its cause has a message, in which case the
            // state remains RECOVERABLE.
            if (errorMessage != null) {
                // The checks are independent; any single match sets FATAL_ERROR, and later matches
                // do not change it.
                if (errorMessage.contains("unsupported file format"))
                    state = DBState.FATAL_ERROR;

                if (errorMessage.contains("database disk image is malformed"))
                    state = DBState.FATAL_ERROR;

                if (errorMessage.contains("file is encrypted or is not a database"))
                    state = DBState.FATAL_ERROR;

                if (errorMessage.contains("unable to open database file"))
                    state = DBState.FATAL_ERROR;

                if (errorMessage.contains("Could not open database"))
                    state = DBState.FATAL_ERROR;
            }
        }
        return state;
    }

    /**
     * 建立一个新的条目
     */
    public long insertData(Context ctx, int year, int month, int day,
                           int target, int level, int num, int which) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(YEAR, year);
        initialValues.put(MONTH, month);
        initialValues.put(DAY, day);
        initialValues.put(TARGET, target);
        initialValues.put(LEVEL, level);
        initialValues.put(NUM, num);
        initialValues.put(WHICH, which);
        open(ctx);
        // _id is left out, so SQLite assigns it; insert returns that row id, or -1 if the insert
        // fails.
        long data_id = mSQLiteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
        close();
        return data_id;

    }

    /**
     * 根据id删除条目
     */
    public boolean deleteData(Context ctx, long id) {
        open(ctx);
        // The id is concatenated as a number into the WHERE clause; true only if at least one row
        // matched.
        boolean isSuccessful = mSQLiteDatabase.delete(DB_TABLE,
                KEY_ID + "=" + id, null) > 0;
        close();
        return isSuccessful;

    }

    /**
     * 删除全部条目
     */
    public boolean deleteAllDate(Context ctx) {
        open(ctx);
        // A null WHERE clause removes every row; the result is false when the table was already
        // empty.
        boolean isSuccessful = mSQLiteDatabase.delete(DB_TABLE, null, null) > 0;
        close();
        return isSuccessful;
    }


    /**
     * 删除指定表里面的全部数据
     */
    public boolean deleteAllDate(Context ctx, String TableName) {
        open(ctx);
        // TableName must name an existing table, such as DB_TABLE or "alarm_settings"; an unknown
        // name makes the delete statement fail.
        boolean isSuccessful = mSQLiteDatabase.delete(TableName, null, null) > 0;
        close();
        return isSuccessful;
    }

    public boolean isEmpty(Context context, Type type) {
        // True when lastDataOfType finds no row of that type, which costs one full query of that
        // type's rows.
        return (lastDataOfType(context, type) == null);
    }

    /**
     * 取得最后一条记录
     */
    public Record fetchLastData(Context ctx) {
        open(ctx);
        Record record = null;
        // No ORDER BY is given, so "last" is the last row in the order the query returns them; the
        // indexes below rely on SELECT * giving DB_CREATE column order.
        Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + DB_TABLE, null);
        if (mCursor != null) {
            if (mCursor.moveToLast()) {
                record = new Record();
                record.setId(mCursor.getInt(0));
                record.setYear(mCursor.getInt(1));
                record.setMonth(mCursor.getInt(2));
                record.setDay(mCursor.getInt(3));
                record.setTarget(mCursor.getInt(4));
                record.setLevel(mCursor.getInt(5));
                record.setCount(mCursor.getInt(6));
                // The stored integer is turned back into a Type through Type.getType.
                record.setWhich(Type.getType(mCursor.getInt(7)));
            }
            mCursor.close();
        }
        close();
        return record;
    }

    /**
     * 取得该天该运动的所有记录
     */
    public List<Record> fetchData(Context ctx, int year, int month, int day, int which)
            throws SQLException {
        List<Record> recordList = new ArrayList<Record>();
        open(ctx);
        // All four conditions are numeric equality on one date and one type; no match gives an
        // empty list, not null.
        Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] {KEY_ID, YEAR,
                MONTH, DAY, TARGET, LEVEL, NUM, WHICH},
                YEAR + "=" + year + " AND " + MONTH + "=" + month + " AND "
                        + DAY + "=" + day + " AND " + WHICH + "=" + which, null,
                null, null, null, null);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                Record record = new Record();
                record.setId(mCursor.getInt(0));
                record.setYear(mCursor.getInt(1));
                record.setMonth(mCursor.getInt(2));
                record.setDay(mCursor.getInt(3));
                record.setTarget(mCursor.getInt(4));
                record.setLevel(mCursor.getInt(5));
                record.setCount(mCursor.getInt(6));
                record.setWhich(Type.getType(mCursor.getInt(7)));
                recordList.add(record);
            }
            mCursor.close();
        }
        close();
        return recordList;
    }

    /**
     * 取得某一天的所有记录
     */
    public List<Record> fetchDataOfDay(Context ctx, int year, int month, int day)
            throws SQLException {
        List<Record> recordList = new ArrayList<Record>();
        open(ctx);
        // Like fetchData but without the type condition, so rows of every type on that date are
        // returned.
        Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] {KEY_ID, YEAR,
                        MONTH, DAY, TARGET, LEVEL, NUM, WHICH},
                YEAR + "=" + year + " AND " + MONTH + "=" + month + " AND "
                        + DAY + "=" + day, null, null, null, null, null);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                Record record = new Record();
                record.setId(mCursor.getInt(0));
                record.setYear(mCursor.getInt(1));
                record.setMonth(mCursor.getInt(2));
                record.setDay(mCursor.getInt(3));
                record.setTarget(mCursor.getInt(4));
                record.setLevel(mCursor.getInt(5));
                record.setCount(mCursor.getInt(6));
                record.setWhich(Type.getType(mCursor.getInt(7)));
                recordList.add(record);
            }
            mCursor.close();
        }
        close();
        return recordList;
    }

    /**
     * 取得该月的所有记录
     */
    public List<Record> fetchDataOfMonth(Context ctx, int year, int month) throws SQLException {
        List<Record> recordList = new ArrayList<Record>();
        open(ctx);
        // Matches only year and month, as stored by insertData, so every day and type in the month
        // is included.
        Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] {KEY_ID, YEAR,
                        MONTH, DAY, TARGET, LEVEL, NUM, WHICH},
                YEAR + "=" + year + " AND " + MONTH + "=" + month, null, null, null, null, null);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                Record record = new Record();
                record.setId(mCursor.getInt(0));
                record.setYear(mCursor.getInt(1));
                record.setMonth(mCursor.getInt(2));
                record.setDay(mCursor.getInt(3));
                record.setTarget(mCursor.getInt(4));
                record.setLevel(mCursor.getInt(5));
                record.setCount(mCursor.getInt(6));
                record.setWhich(Type.getType(mCursor.getInt(7)));
                recordList.add(record);
            }
            mCursor.close();
        }
        close();
        return recordList;
    }

    /**
     * 取得该运动的最后一条记录
     */
    public Record lastDataOfType(Context ctx, Type which) throws SQLException {
        Record record = null;
        open(ctx);
        // which must be non-null because getValue is called on it; the last row of the returned
        // order is taken.
        Cursor mCursor = mSQLiteDatabase.query(DB_TABLE,
                new String[] {KEY_ID, YEAR, MONTH, DAY, TARGET, LEVEL, NUM,
                        WHICH}, WHICH + "=" + which.getValue(), null, null,
                null, null, null);
        if (mCursor != null) {
            if (mCursor.moveToLast()) {
                record = new Record();
                record.setId(mCursor.getInt(0));
                record.setYear(mCursor.getInt(1));
                record.setMonth(mCursor.getInt(2));
                record.setDay(mCursor.getInt(3));
                record.setTarget(mCursor.getInt(4));
                record.setLevel(mCursor.getInt(5));
                record.setCount(mCursor.getInt(6));
                record.setWhich(Type.getType(mCursor.getInt(7)));
            }
            mCursor.close();
        }
        close();
        return record;
    }

    /**
     * 更新数据(等级）
     */
    public boolean updateData(Context ctx, long id, int level) {
        ContentValues args = new ContentValues();
        args.put(LEVEL, level);
        open(ctx);
        // Changes only LEVEL; true only if a row with this id exists.
        boolean updateSuccessful = mSQLiteDatabase.update(DB_TABLE, args, KEY_ID + "="
                + id, null) > 0;
        close();
        return updateSuccessful;
    }

    /**
     * 更新目标
     */
    public boolean updateTarget(Context ctx, long id, int target) {
        ContentValues args = new ContentValues();
        args.put(TARGET, target);
        open(ctx);
        // Changes only TARGET; true only if a row with this id exists.
        boolean updateSuccessful = mSQLiteDatabase.update(DB_TABLE, args, KEY_ID + "="
                + id, null) > 0;
        close();
        return updateSuccessful;
    }

    /**
     * 更新数字
     */
    public boolean updateNumber(Context ctx, long id, int num) {
        ContentValues args = new ContentValues();
        args.put(NUM, num);
        open(ctx);
        // Changes only NUM; true only if a row with this id exists.
        boolean updateSuccessful = mSQLiteDatabase.update(DB_TABLE, args, KEY_ID + "="
                + id, null) > 0;
        close();
        return updateSuccessful;
    }

    /**
     * 更新全部
     */
    public boolean updateData(Context ctx, long id, int year, int month, int day, int target,
                              int level, int num, int which) {
        ContentValues args = new ContentValues();
        args.put(YEAR, year);
        args.put(MONTH, month);
        args.put(DAY, day);
        args.put(TARGET, target);
        args.put(LEVEL, level);
        args.put(NUM, num);
        args.put(WHICH, which);
        open(ctx);
        // Overwrites every column except _id; true only if a row with this id exists.
        boolean updateSuccessful = mSQLiteDatabase.update(DB_TABLE, args, KEY_ID + "="
                + id, null) > 0;
        close();
        return updateSuccessful;
    }

    public AlarmSettings getAlarmSettings(Context ctx) {
        AlarmSettings settings = new AlarmSettings();

        open(ctx);
        // Only the first row is read; with an empty table a new AlarmSettings is returned with no
        // field set from the database.
        Cursor mCursor = mSQLiteDatabase.query(true, "alarm_settings",
                new String[] {KEY_ID, "turn_on", "time_hours", "time_minutes",
                        "ringtone_path", "vibrate", "advanced"}, null, null, null, null, null, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                settings.setId(mCursor.getLong(0));
                settings.setTurnon(mCursor.getInt(1));
                settings.setHours(mCursor.getInt(2));
                settings.setMinutes(mCursor.getInt(3));
                settings.setRingtone(mCursor.getString(4));
                settings.setVibrate(mCursor.getInt(5));
                settings.setAdvanced(mCursor.getInt(6));
            }
            mCursor.close();
        }
        close();
        return settings;
    }

    //save or update alarm settings
    public void saveAlarmSettings(Context ctx, AlarmSettings settings) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("turn_on", settings.getTurnon());
        initialValues.put("time_hours", settings.getHours());
        initialValues.put("time_minutes", settings.getMinutes());
        initialValues.put("ringtone_path", settings.getRingtone());
        initialValues.put("vibrate", settings.getVibrate());
        initialValues.put("advanced", settings.getAdvanced());
        open(ctx);
        // A null id means these settings were never saved: the row is inserted and its new id is
        // written back, so the next save updates the same row.
        if (settings.getId() == null) {
            long id = mSQLiteDatabase.insert("alarm_settings", null, initialValues);
            settings.setId(id);
        } else {
            // Later saves update the row whose _id equals the stored id, leaving other rows
            // untouched.
            mSQLiteDatabase.update("alarm_settings", initialValues,
                    KEY_ID + " = " + settings.getId(), null);
        }
        close();
    }

    //increase the stored count by one
    public void countPlus(Context ctx) {
        // getCount opens and closes on its own, then count + 1 is written; e.g. a stored 4 becomes
        // 5.
        int count = getCount(ctx);
        ContentValues initialValues = new ContentValues();
        initialValues.put("count", count + 1);
        open(ctx);
        // A null WHERE clause updates every row of my_count; onCreate seeds exactly one.
        mSQLiteDatabase.update("my_count", initialValues, null, null);
        close();
    }

    public int getCount(Context ctx) {
        open(ctx);
        int count = 0;
        // Rows ordered by _id, so the first row read is the oldest; with no rows the count stays
        // 0.
        Cursor mCursor = mSQLiteDatabase.query(true, "my_count",
                new String[] {KEY_ID, "count"}, null, null, null, null, KEY_ID, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                count = mCursor.getInt(1);
            }
            mCursor.close();
        }
        close();
        return count;
    }

    public Record getFirstRecord(Context ctx) {
        Record record = null;
        open(ctx);
        // The subquery picks the smallest _id; on an empty table MIN is NULL, no row matches and
        // null is returned.
        Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] {KEY_ID, YEAR,
                        MONTH, DAY, TARGET, LEVEL, NUM, WHICH},
                KEY_ID + "=(SELECT MIN(" + KEY_ID + ") FROM " + DB_TABLE + ")",
                null, null, null, null, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                record = new Record();
                record.setId(mCursor.getInt(0));
                record.setYear(mCursor.getInt(1));
                record.setMonth(mCursor.getInt(2));
                record.setDay(mCursor.getInt(3));
                record.setTarget(mCursor.getInt(4));
                record.setLevel(mCursor.getInt(5));
                record.setCount(mCursor.getInt(6));
                record.setWhich(Type.getType(mCursor.getInt(7)));
            }
            mCursor.close();
        }
        close();
        return record;
    }

    public int getTotal(Context ctx) {
        int total = 0;
        open(ctx);
        // Sums NUM over all rows of every type; an aggregate query always returns one row, and SUM
        // is NULL when no rows exist.
        Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT SUM(" + NUM + ") FROM " + DB_TABLE, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                total = mCursor.getInt(0);
            }
            mCursor.close();
        }
        close();
        return total;
    }

    public int getDayTotal(Context ctx, int year , int month, int day) {
        int total = 0;
        open(ctx);
        // Sums NUM for one date across every type, one row from the aggregate.
        Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT SUM(" + NUM + ") FROM " + DB_TABLE
                + " WHERE "
                + YEAR + "=" + year + " AND "
                + MONTH + "=" + month + " AND "
                + DAY + "=" + day, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                total = mCursor.getInt(0);
            }
            mCursor.close();
        }
        close();
        return total;
    }

    public boolean insertWorkout(Context ctx, Workout workout) {
        // Every insert is logged at error level with the workout's toString.
        Log.e("DB", "Insert workout:" + workout.toString());
        long id;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(workout.getStartTime());
        ContentValues initialValues = new ContentValues();
        // YEAR gets the start year and MONTH the packed start time; e.g. a start at 10:30:15 on
        // day 5 with Calendar.MONTH 2 stores 9086863.
        initialValues.put(YEAR, c.get(Calendar.YEAR));
        initialValues.put(MONTH, getTimeInteger(c));

        // The same Calendar is reused; every field read below is reset from the end time.
        c.setTimeInMillis(workout.getEndTime());
        // The DAY column stores the end year, and TARGET below the packed end time.
        initialValues.put(DAY, c.get(Calendar.YEAR));
        initialValues.put(TARGET, getTimeInteger(c));

        // LEVEL and WHICH are not put, so they stay NULL in backup rows.
        initialValues.put(NUM, workout.getCount());

        open(ctx);
        id = mSQLiteDatabase.insert(DB_TABLE_BACKUP, null, initialValues);
        close();
        // insert returns -1 on failure, so only a positive row id counts as success.
        return (id > 0);
    }

    public List<Workout> getAllWorkout(Context ctx) {
        List<Workout> workoutList = null;
        open(ctx);
        // The projection fixes the indexes: 0 start year, 1 packed start, 2 end year, 3 packed
        // end, 4 count.
        Cursor mCursor = mSQLiteDatabase.query(DB_TABLE_BACKUP, new String[] {YEAR, MONTH, DAY, TARGET, NUM},
                null, null, null, null, null);
        if (mCursor != null) {
            // An empty backup table gives null, not an empty list, so callers must check for null.
            if (mCursor.getCount() > 0) {
                workoutList = new ArrayList<Workout>();
                // One Calendar is reused for all rows; YEAR and every packed field, plus
                // MILLISECOND, are set again before each getTimeInMillis, so no value carries over
                // between rows.
                Calendar c = Calendar.getInstance();
                while (mCursor.moveToNext()) {
                    Workout workout = new Workout();
                    c.set(Calendar.YEAR, mCursor.getInt(0));
                    setTimeFromInteger(c, mCursor.getInt(1));
                    workout.setStartTime(c.getTimeInMillis());

                    // End time is rebuilt the same way from the end-year and packed-end columns.
                    c.set(Calendar.YEAR, mCursor.getInt(2));
                    setTimeFromInteger(c, mCursor.getInt(3));
                    workout.setEndTime(c.getTimeInMillis());
                    workout.setCount(mCursor.getInt(4));
                    workoutList.add(workout);
                }
            }
            mCursor.close();
        }
        close();
        return workoutList;
    }


    public List<Workout> getAllWorkout(Context ctx, long time) {
        List<Workout> workoutList = null;
        open(ctx);
        Cursor mCursor = mSQLiteDatabase.query(DB_TABLE_BACKUP, new String[] {YEAR, MONTH, DAY, TARGET, NUM},
                null, null, null, null, null);
        if (mCursor != null) {
            // Null only when the table is empty; if every row is filtered out, an empty list is
            // returned.
            if (mCursor.getCount() > 0) {
                workoutList = new ArrayList<Workout>();
                Calendar c = Calendar.getInstance();
                while (mCursor.moveToNext()) {
                    c.set(Calendar.YEAR, mCursor.getInt(0));
                    setTimeFromInteger(c, mCursor.getInt(1));
                    // Rows whose rebuilt start time, with milliseconds set to 0, falls before time
                    // are skipped and are not decoded further.
                    if (c.getTimeInMillis() < time) {
                        continue;
                    }
                    Workout workout = new Workout();
                    workout.setStartTime(c.getTimeInMillis());
                    c.set(Calendar.YEAR, mCursor.getInt(2));
                    setTimeFromInteger(c, mCursor.getInt(3));
                    workout.setEndTime(c.getTimeInMillis());
                    workout.setCount(mCursor.getInt(4));
                    workoutList.add(workout);
                }
            }
            mCursor.close();
        }
        close();
        return workoutList;
    }

    private int getTimeInteger(Calendar c) {
        // Bit fields: second 6 bits (0-59), minute 6, hour 5 (0-23), day 5 (1-31), month 4 (0-11),
        // so 26 bits fit in a positive int; e.g. 15 | 30<<6 | 10<<12 | 5<<17 | 2<<22 = 9086863.
        int b = 0;
        // packed bits: second 0-5, minute 6-11, hour 12-16, day 17-21, month 22-25
        b = b | c.get(Calendar.SECOND);
        b = b | (c.get(Calendar.MINUTE) << 6);
        b = b | c.get(Calendar.HOUR_OF_DAY) << 12;
        b = b | c.get(Calendar.DAY_OF_MONTH) << 17;
        // Calendar.MONTH is zero based, so January is 0 and December 11, within 4 bits; year and
        // milliseconds are not packed.
        b = b | c.get(Calendar.MONTH) << 22;
        return b;
    }

    private void setTimeFromInteger(Calendar c, int time) {
        // Milliseconds are not packed, so rebuilt times are whole seconds; e.g. a start at
        // 10:30:15.750 reads back as 10:30:15.000.
        c.set(Calendar.MILLISECOND, 0);
        // Masks and shifts mirror getTimeInteger; e.g. 9086863 gives second 15, minute 30, hour
        // 10, day 5, month 2.
        c.set(Calendar.SECOND, time & 0x3f);
        c.set(Calendar.MINUTE, (time & (0x3f << 6)) >> 6);
        c.set(Calendar.HOUR_OF_DAY, (time & (0x1f << 12)) >> 12);
        // YEAR is not touched here, so callers set it first; Calendar resolves the fields when
        // getTimeInMillis is called.
        c.set(Calendar.DAY_OF_MONTH, (time & (0x1f << 17)) >> 17);
        c.set(Calendar.MONTH, (time & (0xf << 22)) >> 22);
    }

    /**
     * 数据库查询类
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Used only in onCreate for the Perfers calls.
         */
        private Context context;

        DatabaseHelper(Context context) {
            // Version 2 is passed, so a file created at version 1 goes through onUpgrade on first
            // open.
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh database gets all four tables at once, so no upgrade step runs for it.
            db.execSQL(DB_CREATE);
            db.execSQL(DB_CREATEBACKUP);
            db.execSQL(DATABASE_CREATE_ALARM);
            db.execSQL(DB_COUNT);

            ContentValues initialValues = new ContentValues();
            initialValues.put("count", 0);
            // Seeds the single counter row that getCount reads and countPlus updates.
            db.insert("my_count", null, initialValues);
            // If the clear-data flag is set it is reset to false; otherwise the data version is
            // set to 0.
            if (Perfers.getClearData(context)) {
                Perfers.setClearData(context, false);
            } else {
                Perfers.setDataVersion(context, 0);
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the step from 1 to 2 is handled, adding the alarm table; any other version pair
            // leaves the schema as it is.
            if (oldVersion == 1 && newVersion == 2) {
                db.execSQL(DATABASE_CREATE_ALARM);
            }
        }
    }

}
