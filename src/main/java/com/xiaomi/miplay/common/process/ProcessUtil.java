/*
 * Asks the system, through reflection, to raise or release this app's process priority level.
 * Priority maps NORMAL, MIDDLE and HIGH to the ints 0, 1 and 2 passed to the looked-up
 * WhetstoneActivityManager methods, with UNDEFINED as -1. Every reflective failure, including the
 * class being absent, is caught and only logged, so callers cannot tell whether a promotion took
 * effect.
 */
package com.xiaomi.miplay.common.process;

import android.util.Log;

import java.lang.reflect.Method;

public class ProcessUtil {

    private final static String TAG = ProcessUtil.class.getSimpleName();

    public enum Priority {
        UNDEFINED,
        NORMAL,
        MIDDLE,
        HIGH;

        private final static int CONST_UNDEFINED    = -1;
        private final static int CONST_NORMAL       = 0;
        private final static int CONST_MIDDLE       = 1;
        private final static int CONST_HIGH         = 2;

        /**
         * Inverse of getValue: for example 1 gives MIDDLE, and any int outside 0 to 2, including
         * -1, gives UNDEFINED.
         */
        public static Priority retrieveType(int value) {
            Priority state = UNDEFINED;
            switch (value) {
                case CONST_NORMAL:
                    state = NORMAL;
                    break;
                case CONST_MIDDLE:
                    state = MIDDLE;
                    break;
                case CONST_HIGH:
                    state = HIGH;
                    break;
                default: break;
            }
            return state;
        }

        public int getValue() {
            int value = CONST_UNDEFINED;
            switch (this) {
                case NORMAL:
                    value = CONST_NORMAL;
                    break;
                case MIDDLE:
                    value = CONST_MIDDLE;
                    break;
                case HIGH:
                    value = CONST_HIGH;
                    break;
                default: break;
            }
            return value;
        }
    }

    public static void promoteApplicationLevel(Priority priority) {
        // Rejected here so that the -1 from UNDEFINED.getValue is never passed on.
        if (priority == Priority.UNDEFINED) {
            Log.e(TAG, "Undefined process priority, promote application level failed!");
            return;
        }

        try {
            Class<?> cls = Class.forName("com.miui.whetstone.WhetstoneActivityManager");

            // Only the overload with one int parameter matches; if it is missing,
            // NoSuchMethodException is thrown and the catch below logs it.
            Method method = cls.getMethod("promoteApplicationLevel", int.class);

            Object[] params = { priority.getValue() };
            // The target is static, so Method.invoke ignores the Class object passed as receiver;
            // the int is autoboxed into params.
            method.invoke(cls, params);
        }
        catch (Exception e) {
            Log.e(TAG, "[Warning] Promote application level failed!");
        }
    }

    /**
     * The same as above, with timeoutMillis passed through unchanged as the second int argument.
     */
    public static void promoteApplicationLevel(Priority priority, int timeoutMillis) {
        if (priority == Priority.UNDEFINED) {
            Log.e(TAG, "Undefined process priority, promote application level failed!");
            return;
        }

        try {
            Class<?> cls = Class.forName("com.miui.whetstone.WhetstoneActivityManager");

            // Requires the two-int overload; for example HIGH with 5000 passes 2 and 5000.
            Method method = cls.getMethod("promoteApplicationLevel", int.class, int.class);

            Object[] params = { priority.getValue(), timeoutMillis };
            method.invoke(cls, params);
        }
        catch (Exception e) {
            Log.e(TAG, "[Warning] Promote application level failed!");
        }
    }

    /**
     * Undoes a promotion by invoking the no-argument static release method; any failure is only
     * logged.
     */
    public static void releaseApplicationPromoteLevel() {
        try {
            Class<?> cls = Class.forName("com.miui.whetstone.WhetstoneActivityManager");

            Method method = cls.getMethod("releaseApplicationPromoteLevel");

            method.invoke(cls);
        }
        catch (Exception e) {
            Log.e(TAG, "[Warning] Release application level failed!");
        }
    }
}
