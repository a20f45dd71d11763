/*
 * Wraps the app's default SharedPreferences in static getters and setters, with one key constant
 * per stored value. Every accessor first calls ensureInit, which caches the preferences from the
 * first context it receives. Getters read with a fixed default; the named setters write through
 * commit, while the generic put helpers near the end use apply. Record and today's record keep a
 * one-step backup that their setters fill. reset zeroes the workout progress keys, getAll exposes
 * every stored entry, and restore writes a fixed subset of such a map back.
 */
package com.seltavio.squats.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Map;
import java.util.Random;

public class Perfers {

    /**
     * This is the only public key. restore copies it from an incoming map along with the progress
     * values.
     */
    public static final String DATA_VERSION = "DataVersion";
    private static final String FIRST = "first";
    private static final String FIRST_CHOOSE_LEVEL = "FCL";
    private static final String SETTING_TOUCHED = "setting_touched";
    private static final String LEVEL = "level";
    private static final String REPEAT = "repeat";
    private static final String Record = "Record";
    private static final String RecordBackUp = "RecordBackUp";
    private static final String TodayRecord = "TodayRecord";
    private static final String TodayRecordBackUp = "TodayRecordBackUp";

    private static final String ALAMR_T = "alamr_t";
    private static final String ALAMR_W = "alamr_w";
    private static final String Sound = "Sound";
    private static final String LANGUAGE = "language";
    private static final String ACCESS_COUNT = "ACCESS_COUNT";
    private static final String LOCKSCREEN = "LockScreen";
    private static final String FirstFinish = "firstFinish";
    private static final String FinishDiff = "FinishDiff";
    private static final String FirstPopup = "FirstPopup";
    private static final String FirstRemind = "firstRemind";
    /**
     * The stored key includes the leading space, so any map given to restore must use this exact
     * string to carry the value.
     */
    private static final String FirstSlide = " FirstSlide";

    /**
     * Key of the counter adjusted by refreshRandomCount. It reads as 2 until something is stored.
     */
    private static final String RANDOM_COUNT = "RC";

    private static final String GOOGLE_FIT_TOUCHED = "google_fit_touched";

    private static final String IS_BACKGROUND = "Background";
    private static final String COUNT = "time_count";
    private static final String DROPBOX_LAST_BACKUP_TIME = "dropbox_last_backup_time";
    private static final String DROPBOX_LAST_RESTORE_TIME = "dropbox_last_restore_time";
    private static final String FIRST_DROPBOX_TIP = "FirstDropbox";
    private static final String DROPBOX_USED = "dropbox_used";
    private static final String HAVE_DROPBOX = "have_dropbox";
    private static final String CLEAR_DATA = "ClearData";
    private static final String WORKOUT_START_TIME = "WST";
    private static final String WORKOUT_END_TIME = "WET";
    private static final String GOOGLE_ACCOUNT = "GoogleAccount";
    private static final String GOOGLEFIT_SYNC_TIME = "googlefit_sync_time";
    private static final String FIRST_GOOGLE_FIT = "FirstGoogleFit";
    private static final String SYNC_WITH_GOOGLE_FIT = "sync_google_fit";

    /**
     * Cached default SharedPreferences, filled on first use by ensureInit and shared by every
     * accessor in this class.
     */
    private static SharedPreferences _preferences = null;

    /**
     * Only the first context passed has any effect; once the field is set, later contexts are
     * ignored. Every accessor must call this before using _preferences.
     */
    private static void ensureInit(Context context) {
        if (_preferences == null) {
            _preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Flags like this one default to true and have a setter that only writes false. Nothing in
     * this class turns FIRST back on, so once cleared it stays false.
     */
    public static boolean isFirst(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(FIRST, true);
    }

    public static void setFirst(Context context) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(FIRST, false);
        // commit writes synchronously and returns a success flag, which these setters ignore. The
        // generic helpers further down use apply, which writes asynchronously.
        editor.commit();
    }

    public static boolean isFirstRemind(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(FirstRemind, true);
    }

    public static void setFirstRemind(Context context) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(FirstRemind, false);
        editor.commit();
    }

    public static int getRepeat(Context context) {
        ensureInit(context);
        return _preferences.getInt(REPEAT, 0);
    }

    public static void setRepeat(Context context, int repeat) {
        ensureInit(context);

        Editor editor = _preferences.edit();
        editor.putInt(REPEAT, repeat);
        editor.commit();
    }

    public static boolean getSoundStatus(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(Sound, true);
    }

    public static void setSoundStatus(Context context, boolean isSound) {
        ensureInit(context);

        Editor editor = _preferences.edit();
        editor.putBoolean(Sound, isSound);
        editor.commit();
    }

    /**
     * The caller supplies the default, so an unset level returns whatever defLevel is passed.
     */
    public static int getLevel(Context context, int defLevel) {
        ensureInit(context);
        return _preferences.getInt(LEVEL, defLevel);
    }

    public static void setLevel(Context context, int level) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putInt(LEVEL, level);
        editor.commit();
    }

    public static boolean getALAMR_W(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(ALAMR_W, true);
    }

    public static void setALAMR_W(Context context, boolean isOn) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(ALAMR_W, isOn);
        editor.commit();
    }

    public static boolean getALAMR_T(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(ALAMR_T, true);
    }

    public static void setALAMR_T(Context context, boolean isOn) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(ALAMR_T, isOn);
        editor.commit();
    }

    /**
     * Returns -1 when no language value has been stored.
     */
    public static int getLanguage(Context context) {
        ensureInit(context);
        return _preferences.getInt(LANGUAGE, -1);
    }

    public static void setLanguage(Context context, int language) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putInt(LANGUAGE, language);
        editor.commit();
    }

    public static int getAccessCount(Context context) {
        ensureInit(context);
        return _preferences.getInt(ACCESS_COUNT, 0);
    }

    public static void setAccessCount(Context context, int count) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putInt(ACCESS_COUNT, count);
        editor.commit();
    }

    public static int getRecord(Context context) {
        ensureInit(context);
        return _preferences.getInt(Record, 0);
    }

    /**
     * Keeps the previous value as a backup before overwriting. For example, with Record at 40,
     * setRecord(55) leaves RecordBackUp at 40 and Record at 55.
     */
    public static void setRecord(Context context, int record) {
        ensureInit(context);
        // The old value must be read before the put below. Reading it afterwards would copy the
        // new record into the backup.
        setRecordBackUp(context, Perfers.getRecord(context));
        Editor editor = _preferences.edit();
        editor.putInt(Record, record);
        editor.commit();
    }

    public static int getRecordBackUp(Context context) {
        ensureInit(context);
        return _preferences.getInt(RecordBackUp, 0);
    }

    public static void setRecordBackUp(Context context, int record) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putInt(RecordBackUp, record);
        editor.commit();
    }

    public static int getTodayRecord(Context context) {
        ensureInit(context);
        return _preferences.getInt(TodayRecord, 0);
    }

    public static void setTodayRecord(Context context, int record) {
        ensureInit(context);
        // Same ordering as setRecord: today's previous value moves to TodayRecordBackUp before
        // TodayRecord is replaced.
        setTodayRecordBackUp(context, getTodayRecord(context));
        Editor editor = _preferences.edit();
        editor.putInt(TodayRecord, record);
        editor.commit();
    }

    public static int getTodayRecordBackUp(Context context) {
        ensureInit(context);
        return _preferences.getInt(TodayRecordBackUp, 0);
    }

    public static void setTodayRecordBackUp(Context context, int record) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putInt(TodayRecordBackUp, record);
        editor.commit();
    }

    /**
     * Reads the LockScreen key and defaults to 0.
     */
    public static int getLockCount(Context context) {
        ensureInit(context);
        return _preferences.getInt(LOCKSCREEN, 0);
    }

    public static void setLockCount(Context context, int count) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putInt(LOCKSCREEN, count);
        editor.commit();
    }

    public static boolean isFirstPopup(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(FirstPopup, true);
    }

    public static void setFirstPopup(Context context) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(FirstPopup, false);
        editor.commit();
    }

    public static void setFinishDiff(Context context, int diff) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putInt(FinishDiff, diff);
        editor.commit();
    }

    public static int getFinishDiff(Context context) {
        ensureInit(context);
        return _preferences.getInt(FinishDiff, 0);
    }

    /**
     * Defaults to true. The public setter clears it, and reset sets it back to true through the
     * private overload.
     */
    public static boolean isFirstFinish(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(FirstFinish, true);
    }

    public static void setFirstFinish(Context context) {
        setFirstFinish(context, false);
    }

    /**
     * Private so outside callers can only clear the flag; reset uses it to restore the true state.
     */
    private static void setFirstFinish(Context context, boolean value) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(FirstFinish, value);
        editor.commit();
    }

    public static boolean isFirstSlide(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(FirstSlide, true);
    }

    public static void setFirstSlide(Context context) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(FirstSlide, false);
        editor.commit();
    }

    public static void setInBackground(Context context, boolean value) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(IS_BACKGROUND, value);
        editor.commit();
    }

    /**
     * Defaults to false when the flag has never been written.
     */
    public static boolean isInBackground(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(IS_BACKGROUND, false);
    }

    public static void setTimeCount(Context context, int count) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putInt(COUNT, count);
        editor.commit();
    }

    /**
     * Defaults to 60 when no count has been stored.
     */
    public static int getTimeCount(Context context) {
        ensureInit(context);
        return _preferences.getInt(COUNT, 60);
    }

    public static boolean isFirstChooseLevel(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(FIRST_CHOOSE_LEVEL, true);
    }

    public static void setFirstChooseLevel(Context context) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(FIRST_CHOOSE_LEVEL, false);
        editor.commit();
    }

    public static int getRandomCount(Context context) {
        ensureInit(context);
        return _preferences.getInt(RANDOM_COUNT, 2);
    }

    public static void setRandomCount(Context context, int value) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putInt(RANDOM_COUNT, value);
        editor.commit();
    }

    /**
     * Moves the stored counter up or down by a small random step and saves it with a commit. It
     * starts from 2 on a fresh install.
     */
    public static void refreshRandomCount(Context context, boolean add) {
        Random r = new Random();
        int count = Perfers.getRandomCount(context);

        if (add) {
            // nextInt(3) yields 0 to 2, so this adds 1 to 3. For example, 2 becomes 3, 4 or 5.
            count += (r.nextInt(3) + 1);
        } else {
            // nextInt(2) yields 0 or 1, so this subtracts 1 or 2. The result is clamped at zero:
            // from 1, a step of 2 gives -1, which is stored as 0.
            count -= (r.nextInt(2) + 1);
            if (count < 0) {
                count = 0;
            }
        }
        Log.d("PERFERS", "random count:" + count);
        Perfers.setRandomCount(context, count);

    }

    /**
     * Zeroes progress values and re-arms the first-finish flag. Each call commits on its own,
     * which makes nine separate writes in total. Sound, language, alarm and other first-run flags
     * are left as they are.
     */
    public static void reset(Context context) {
        // setRecord first copies the current record into the backup, so the next line is needed to
        // bring the backup down to zero as well.
        Perfers.setRecord(context, 0);
        Perfers.setRecordBackUp(context, 0);
        // Same pattern: setTodayRecord backs up the old value, and the following call zeroes that
        // backup.
        Perfers.setTodayRecord(context, 0);
        Perfers.setTodayRecordBackUp(context, 0);
        Perfers.setLevel(context, 0);
        Perfers.setRepeat(context, 0);
        Perfers.setFinishDiff(context, 0);
        Perfers.setRandomCount(context, 0);
        // Unlike the public setFirstFinish, this sets the flag back to true.
        setFirstFinish(context, true);
    }

    /**
     * Has no ensureInit call, so another accessor must have run first for _preferences to be set.
     * The map holds every key in the file, including ones restore ignores.
     */
    public static Map<String, ?> getAll() {
        return _preferences.getAll();
    }

    /**
     * Copies selected keys from a map shaped like getAll's result into the preferences in one
     * commit. Keys absent from the map keep their current values.
     */
    public static boolean restore(Context context, Map<String, ?> map) {
        // A null map changes nothing and returns false.
        if (map == null) {
            return false;
        }

        ensureInit(context);
        Editor editor = _preferences.edit();

        // Each value is cast to the type its setter stores. A value of another type makes a cast
        // throw before commit, so none of the map's values are written.
        if (map.containsKey(Record)) {
            int record = (Integer) map.get(Record);
            editor.putInt(Record, record);
        }
        if (map.containsKey(RecordBackUp)) {
            int recordbak = (Integer) map.get(RecordBackUp);
            editor.putInt(RecordBackUp, recordbak);
        }
        if (map.containsKey(TodayRecord)) {
            int todayrecord = (Integer) map.get(TodayRecord);
            editor.putInt(TodayRecord, todayrecord);
        }
        if (map.containsKey(TodayRecordBackUp)) {
            int todayrecordbak = (Integer) map.get(TodayRecordBackUp);
            editor.putInt(TodayRecordBackUp, todayrecordbak);
        }
        if (map.containsKey(LEVEL)) {
            int level = (Integer) map.get(LEVEL);
            editor.putInt(LEVEL, level);
        }
        // The repeat count is always reset to 0 here, whatever the map holds for it.
        editor.putInt(REPEAT, 0);
        if (map.containsKey(FinishDiff)) {
            int finishlevel = (Integer) map.get(FinishDiff);
            editor.putInt(FinishDiff, finishlevel);
        }
        if (map.containsKey(RANDOM_COUNT)) {
            int rc = (Integer) map.get(RANDOM_COUNT);
            editor.putInt(RANDOM_COUNT, rc);
        }
        if (map.containsKey(FirstFinish)) {
            boolean FINISH = (Boolean) map.get(FirstFinish);
            editor.putBoolean(FirstFinish, FINISH);
        }
        if (map.containsKey(DATA_VERSION)) {
            int version = (Integer) map.get(DATA_VERSION);
            editor.putInt(DATA_VERSION, version);
        }

        // first slide
        if (map.containsKey(FirstSlide)) {
            boolean value = (Boolean) map.get(FirstSlide);
            editor.putBoolean(FirstSlide, value);
        }

        // first choose level
        if (map.containsKey(FIRST_CHOOSE_LEVEL)) {
            boolean value = (Boolean) map.get(FIRST_CHOOSE_LEVEL);
            editor.putBoolean(FIRST_CHOOSE_LEVEL, value);
        }

        if (map.containsKey(CLEAR_DATA)) {
            boolean value = (Boolean) map.get(CLEAR_DATA);
            editor.putBoolean(CLEAR_DATA, value);
        }

        // dropbox backup restore
        if (map.containsKey(DROPBOX_LAST_BACKUP_TIME)) {
            long value = (Long) map.get(DROPBOX_LAST_BACKUP_TIME);
            editor.putLong(DROPBOX_LAST_BACKUP_TIME, value);
        }

        // first dropbox tip
        if (map.containsKey(FIRST_DROPBOX_TIP)) {
            boolean value = (Boolean) map.get(FIRST_DROPBOX_TIP);
            editor.putBoolean(FIRST_DROPBOX_TIP, value);
        }

        // setting button touched
        if (map.containsKey(SETTING_TOUCHED)) {
            boolean value = (Boolean) map.get(SETTING_TOUCHED);
            editor.putBoolean(SETTING_TOUCHED, value);
        }

        // dropbox button touched
        if (map.containsKey(DROPBOX_USED)) {
            boolean value = (Boolean) map.get(DROPBOX_USED);
            editor.putBoolean(DROPBOX_USED, value);
        }

        // workout start and end time
        if (map.containsKey(WORKOUT_START_TIME)) {
            long value = (Long) map.get(WORKOUT_START_TIME);
            editor.putLong(WORKOUT_START_TIME, value);
        }

        if (map.containsKey(WORKOUT_END_TIME)) {
            long value = (Long) map.get(WORKOUT_END_TIME);
            editor.putLong(WORKOUT_END_TIME, value);
        }

        // google account
        if (map.containsKey(GOOGLE_ACCOUNT)) {
            String value = (String) map.get(GOOGLE_ACCOUNT);
            editor.putString(GOOGLE_ACCOUNT, value);
        }

        if (map.containsKey(GOOGLEFIT_SYNC_TIME)) {
            // Casting an Object to long or boolean unboxes through Long or Boolean, so these
            // behave like the wrapper casts above.
            long value = (long) map.get(GOOGLEFIT_SYNC_TIME);
            editor.putLong(GOOGLEFIT_SYNC_TIME, value);
        }

        if (map.containsKey(FIRST_GOOGLE_FIT)) {
            boolean value = (boolean) map.get(FIRST_GOOGLE_FIT);
            editor.putBoolean(FIRST_GOOGLE_FIT, value);
        }

        if (map.containsKey(GOOGLE_FIT_TOUCHED)) {
            boolean value = (boolean) map.get(GOOGLE_FIT_TOUCHED);
            editor.putBoolean(GOOGLE_FIT_TOUCHED, value);
        }

        if (map.containsKey(SYNC_WITH_GOOGLE_FIT)) {
            boolean value = (boolean) map.get(SYNC_WITH_GOOGLE_FIT);
            editor.putBoolean(SYNC_WITH_GOOGLE_FIT, value);
        }

        // One commit makes all restored keys visible together. Sound, language, alarm, lock-screen
        // and several other keys are never copied from the map.
        editor.commit();

        // true only says that a non-null map was processed; the commit result is not part of it.
        return  true;
    }

    public static void setDropboxLastBackupTime(Context context, long value) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putLong(DROPBOX_LAST_BACKUP_TIME, value);
        editor.commit();
    }

    /**
     * Returns 0 when no backup time has been stored.
     */
    public static long getDropboxLastBackupTime(Context context) {
        ensureInit(context);
        return _preferences.getLong(DROPBOX_LAST_BACKUP_TIME, 0);
    }

    public static void setDropboxLastRestoreTime(Context context, long value) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putLong(DROPBOX_LAST_RESTORE_TIME, value);
        editor.commit();
    }

    public static long getDropboxLastRestoreTime(Context context) {
        ensureInit(context);
        return _preferences.getLong(DROPBOX_LAST_RESTORE_TIME, 0);
    }

    /**
     * Defaults to true until setFirstDropboxTipFalse writes false.
     */
    public static boolean getFirstDropboxTip(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(FIRST_DROPBOX_TIP, true);
    }

    public static void setFirstDropboxTipFalse(Context context) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(FIRST_DROPBOX_TIP, false);
        editor.commit();
    }

    public static boolean getDropboxUsed(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(DROPBOX_USED, false);
    }

    public static void setDropboxUsed(Context context) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(DROPBOX_USED, true);
        editor.commit();
    }

    public static boolean getSettingUsed(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(SETTING_TOUCHED, false);
    }

    public static void setSettingUsed(Context context) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(SETTING_TOUCHED, true);
        editor.commit();
    }

    /**
     * Defaults to true, and setHaveDropbox only ever writes false. restore does not copy this key.
     */
    public static boolean getHaveDropbox(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(HAVE_DROPBOX, true);
    }

    public static void setHaveDropbox(Context context) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(HAVE_DROPBOX, false);
        editor.commit();
    }

    /**
     * Same pattern as the other setters, written as a chain: edit, put and commit in one
     * expression.
     */
    public static void setDataVersion(Context context, int version) {
        ensureInit(context);
        _preferences.edit().putInt(DATA_VERSION, version).commit();
    }

    public static int getDataVersion(Context context) {
        ensureInit(context);
        return _preferences.getInt(DATA_VERSION, 0);
    }

    public static void setClearData(Context context, boolean clear) {
        ensureInit(context);
        _preferences.edit().putBoolean(CLEAR_DATA, clear).commit();
    }

    public static boolean getClearData(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(CLEAR_DATA, false);
    }

    /**
     * When no start time is stored, it returns the current time, so repeated calls give different
     * values until one is saved.
     */
    public static long getWorkoutStartTime(Context context) {
        ensureInit(context);
        long now = Calendar.getInstance().getTimeInMillis();
        return _preferences.getLong(WORKOUT_START_TIME, now);
    }

    public static void setWorkoutStartTime(Context context, long time) {
        ensureInit(context);
        _preferences.edit().putLong(WORKOUT_START_TIME, time).commit();
    }

    /**
     * Like the start time, it falls back to the current clock when nothing is stored.
     */
    public static long getWorkoutEndTime(Context context) {
        ensureInit(context);
        long now = Calendar.getInstance().getTimeInMillis();
        return _preferences.getLong(WORKOUT_END_TIME, now);
    }

    public static void setWorkoutEndTime(Context context, long time) {
        ensureInit(context);
        _preferences.edit().putLong(WORKOUT_END_TIME, time).commit();
    }

    /**
     * Returns an empty string rather than null when no account name is stored.
     */
    public static String getGoogleAccountName(Context context) {
        ensureInit(context);
        return _preferences.getString(GOOGLE_ACCOUNT, "");
    }

    public static void setGoogleAccountName(Context context, String name) {
        ensureInit(context);
        _preferences.edit().putString(GOOGLE_ACCOUNT, name).commit();
    }

    public static long getGoogleFitSyncTime(Context context) {
        ensureInit(context);
        return _preferences.getLong(GOOGLEFIT_SYNC_TIME, 0);
    }

    public static void setGoogleFitSyncTime(Context context, long time){
        ensureInit(context);
        _preferences.edit().putLong(GOOGLEFIT_SYNC_TIME, time).commit();
    }

    /**
     * Defaults to true; it is cleared only by the setter below or by a restored false value.
     */
    public static boolean shouldShowGoogleFitTip(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(FIRST_GOOGLE_FIT, true);
    }

    public static void setShouldShowGoogleFitTipFalse(Context context) {
        ensureInit(context);
        _preferences.edit().putBoolean(FIRST_GOOGLE_FIT, false).commit();
    }

    public static boolean getGoogleFitUsed(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(GOOGLE_FIT_TOUCHED, false);
    }

    public static void setGoogleFitUsed(Context context) {
        ensureInit(context);
        _preferences.edit().putBoolean(GOOGLE_FIT_TOUCHED, true).commit();
    }

    /**
     * Defaults to false. FitnessManager sets it to true or false after a connect-only attempt.
     */
    public static boolean getSyncWithGoogleFit(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(SYNC_WITH_GOOGLE_FIT, false);
    }

    public static void setSyncWithGoogleFit(Context context, boolean sync) {
        ensureInit(context);
        _preferences.edit().putBoolean(SYNC_WITH_GOOGLE_FIT, sync).commit();
    }


    /**
     * The generic helpers take any key and write with apply. The in-memory value updates at once,
     * and the disk write happens in the background.
     */
    public static void putString(Context context, String key, String value){
        ensureInit(context);
        _preferences.edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue){
        ensureInit(context);
        return _preferences.getString(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value){
        ensureInit(context);
        _preferences.edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue){
        ensureInit(context);
        return _preferences.getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value){
        ensureInit(context);
        _preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        ensureInit(context);
        return _preferences.getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value){
        ensureInit(context);
        _preferences.edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue){
        ensureInit(context);
        return _preferences.getInt(key, defaultValue);
    }



    /**
     * Uses a literal key through the generic helpers, so the value is written with apply rather
     * than commit.
     */
    public static void setLastSplashAdTime(Context context, long value){
        putLong(context,"last_splash_ad_show_time",value);
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public static long getLastSplashAdTime(Context context){
        return getLong(context,"last_splash_ad_show_time",0);
    }

    public static void newUser(Context context,boolean newuser){
        putBoolean(context,"new_user",newuser);
    }

    /**
     * Reports true until newUser stores false.
     */
    public static boolean isNewUser(Context context){
        return getBoolean(context,"new_user",true);
    }
}
