/*
 * Records usage analytics through MiStatInterface: page start and end, user clicks, projection
 * outcomes and projection durations. A lazily created singleton holds the Context passed to
 * initialize, which must be called before start because page recording reads that context. The
 * enums turn choices into the string labels sent with each count or calculate event. The three
 * record methods are synchronized on the instance, so their logging and event calls from different
 * threads run one at a time.
 */
package com.xiaomi.miplay.common.statistics;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class Statistic {

    private static final String TAG = Statistic.class.getSimpleName();

    /**
     * Created on the first getInstance call under classLock, which is the Statistic class object
     * itself.
     */
    private static Statistic instance = null;
    private static Object classLock = Statistic.class;

    private static final String appID = "YOUR_APP_ID";
    private static final String appKey = "YOUR_APP_KEY";

    private Context context;

    public static Statistic getInstance() {
        synchronized (classLock) {
            if (instance == null) {
                instance = new Statistic();
            }
            return instance;
        }
    }

    private Statistic() {

    }

    public void initialize(Context context) {
        this.context = context;

        MiStatInterface.initialize(context, appID, appKey, "Xiaomi");
        MiStatInterface.setUploadPolicy(2, 0L);


        // Read back only for the log line, which confirms that initialization ran.
        String deviceID = MiStatInterface.getDeviceID(this.context);
        Log.d(TAG, "Statistic module is initialized, deviceID: " + deviceID);
    }

    public void start(String pageName) {
        // Uses the context stored by initialize; before initialize it is null.
        MiStatInterface.recordPageStart(this.context, pageName);
    }

    public void stop() {
        MiStatInterface.recordPageEnd();
    }

    //record user click action
    public enum UserClickType {
        UNDEFINED,
        DEFAULT,
        VIDEO,
        AUDIO,
        MIRACAST,
        CLOSE;

        private final static String CONST_UNDEFINED = "UNDEFINED";
        private final static String CONST_DEFAULT   = "DEFAULT";
        private final static String CONST_VIDEO     = "VIDEO";
        private final static String CONST_AUDIO     = "AUDIO";
        private final static String CONST_CLOSE     = "CLOSE";

        /**
         * value must not be null, since equals is called on it; matching is case-sensitive, so
         * "video" gives UNDEFINED, as does any unmatched string.
         */
        public static UserClickType retrieveType(String value) {
            return value.equals(CONST_UNDEFINED) ? UserClickType.UNDEFINED :
                   value.equals(CONST_DEFAULT)   ? UserClickType.DEFAULT :
                   value.equals(CONST_VIDEO)     ? UserClickType.VIDEO :
                   value.equals(CONST_AUDIO)     ? UserClickType.AUDIO :
                   value.equals(CONST_CLOSE)     ? UserClickType.CLOSE :
                   UserClickType.UNDEFINED;
        }

        /**
         * Cases not listed fall to default and return null, so UNDEFINED yields null as its label.
         */
        public String getValue() {
            String value = null;
            switch (this) {
                case VIDEO:
                    value = CONST_VIDEO;
                    break;
                case AUDIO:
                    value = CONST_AUDIO;
                    break;
                case DEFAULT:
                    value = CONST_DEFAULT;
                    break;
                case CLOSE:
                    value = CONST_CLOSE;
                    break;
                default: break;
            }
            return value;
        }
    }

    public synchronized void recordUserClick(UserClickType clickType) {
        Log.d(TAG, String.format("recordUserClick: %s", clickType.getValue()));

        // Every click is counted under one event name, and the enum's string label tells the click
        // types apart.
        String event = "用户点击";
        MiStatInterface.recordCountEvent(event, clickType.getValue());
    }

    //record projection result
    public enum MediaType {
        UNDEFINED,
        VIDEO,
        AUDIO,
        MIRACAST;

        private final static String CONST_UNDEFINED = "UNDEFINED";
        private final static String CONST_VIDEO     = "VIDEO";
        private final static String CONST_AUDIO     = "AUDIO";
        private final static String CONST_MIRACAST  = "MIRACAST";

        public static MediaType retrieveType(String value) {
            return value.equals(CONST_UNDEFINED) ? MediaType.UNDEFINED :
                   value.equals(CONST_VIDEO)     ? MediaType.VIDEO :
                   value.equals(CONST_AUDIO)     ? MediaType.AUDIO :
                   MediaType.UNDEFINED;
        }

        public String getValue() {
            String value = null;
            switch (this) {
                case VIDEO:
                    value = CONST_VIDEO;
                    break;
                case AUDIO:
                    value = CONST_AUDIO;
                    break;
                case MIRACAST:
                    value = CONST_MIRACAST;
                    break;
                default: break;
            }
            return value;
        }
    }

    public synchronized void recordProjectionResult(MediaType type, boolean isSuccess) {
        Log.d(TAG, String.format("recordProjectionResult, media type: %s, isSuccess: %b", type.getValue(), isSuccess));

        String eventName = "";
        // UNDEFINED has no event name, so it is logged and nothing is recorded.
        switch (type) {
            case VIDEO:
                eventName = "视频投射";
                break;
            case AUDIO:
                eventName = "音频投射";
                break;
            case MIRACAST:
                eventName = "Miracast投射";
                break;
            default:
                Log.e(TAG, String.format("unknow media type: %s, no need stats", type.getValue()));
                return;
        }

        // Success and failure are two labels of the same event for each media type.
        String eventID = isSuccess ? "成功" : "失败";
        MiStatInterface.recordCountEvent(eventName, eventID);
    }

    //record projection duration time
    public synchronized void recordProjectionDuration(MediaType type, long startMilliseconds, long endMilliseconds) {
        // Integer division truncates toward zero: a span of 61500 ms gives 61 s, and a span of
        // -500 ms gives 0, which is still recorded; only spans of -1000 ms or less reach the early
        // return.
        long diffSeconds = (endMilliseconds - startMilliseconds) / 1000;
        if (diffSeconds < 0) {
            return;
        }

        Log.d(TAG, String.format("recordProjectionDuration: %s %ds", type, diffSeconds));

        String eventName = "投射时间";
        // For UNDEFINED this label is null, while the log above prints the enum name.
        String labelName = type.getValue();

        MiStatInterface.recordCalculateEvent(eventName, labelName, diffSeconds);
    }
}
