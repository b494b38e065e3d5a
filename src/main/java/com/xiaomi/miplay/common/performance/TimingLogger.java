package com.xiaomi.miplay.common.performance;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

/**
 * android.util.TimingLogger's splits and dump, plus setPrintRealtime: when set, each split is also
 * logged as soon as it is added. Like the original, it does nothing unless its tag is loggable at
 * VERBOSE (adb shell setprop log.tag.TAG VERBOSE).
 */
public class TimingLogger {

    private final String mTag;
    private final String mLabel;
    private final boolean mDisabled;
    private boolean mPrintRealtime;

    private final ArrayList<Long> mSplits = new ArrayList<>();
    private final ArrayList<String> mSplitLabels = new ArrayList<>();

    public TimingLogger(String tag, String label) {
        mTag = tag;
        mLabel = label;
        mDisabled = !Log.isLoggable(tag, Log.VERBOSE);
        addSplit(null);
    }

    public void setPrintRealtime(boolean printRealtime) {
        mPrintRealtime = printRealtime;
    }

    /**
     * Records the time since the previous split under splitLabel.
     */
    public void addSplit(String splitLabel) {
        if (mDisabled) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (mPrintRealtime && !mSplits.isEmpty()) {
            Log.d(mTag, mLabel + ":      " + (now - mSplits.get(mSplits.size() - 1)) + " ms, " + splitLabel);
        }
        mSplits.add(now);
        mSplitLabels.add(splitLabel);
    }

    /**
     * Logs every split and the total since construction.
     */
    public void dumpToLog() {
        if (mDisabled) {
            return;
        }
        Log.d(mTag, mLabel + ": begin");
        long first = mSplits.get(0);
        long prev = first;
        for (int i = 1; i < mSplits.size(); i++) {
            long now = mSplits.get(i);
            Log.d(mTag, mLabel + ":      " + (now - prev) + " ms, " + mSplitLabels.get(i));
            prev = now;
        }
        Log.d(mTag, mLabel + ": end, " + (prev - first) + " ms");
    }
}
