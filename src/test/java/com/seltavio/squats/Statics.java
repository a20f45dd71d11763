package com.seltavio.squats;

import com.dalrarix.lib.utils.GAUtils;
import com.seltavio.squats.utils.Perfers;

import java.lang.reflect.Field;

/** Test helper: clears the static caches the app keeps across calls, so each test starts fresh. */
public final class Statics {

    private Statics() {
    }

    public static void reset() {
        clear(Perfers.class, "_preferences");
        clear(MyDataBaseAdapter.class, "mSQLiteDatabase", "mDatabaseHelper");
        clear(GAUtils.class, "util");
    }

    static void clear(Class<?> type, String... names) {
        try {
            for (String name : names) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
