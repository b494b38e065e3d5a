/*
 * A radio-button row with an arrow that keeps a media status and shows a matching summary.
 * setStatus stores the status and maps it to a string resource for the summary; getStatus returns
 * the last stored value.
 */
package com.xiaomi.miplay.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.miplay.MediaStatus;
import com.xiaomi.miplay.R;
import com.xiaomi.miplay.ui.widget.RadioButtonWithArrow;

/**
 * Device item with arrow and state of work.
 */
public class DevicePreference extends RadioButtonWithArrow {
    /**
     * Starts as Stopped, but no summary is shown until setStatus is first called.
     */
    private MediaStatus mStatus = MediaStatus.Stopped;
    public DevicePreference(Context context) {
        super(context);
    }

    public DevicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setStatus(MediaStatus status) {
        // The status is stored before the switch, so a null status is kept and the switch then
        // throws a NullPointerException.
        mStatus = status;
        int messageId;
        switch (mStatus) {
            case Starting: {
                messageId = R.string.media_status_starting;
                break;
            }
            case Started: {
                messageId = R.string.media_status_started;
                break;
            }
            case Stopping: {
                messageId = R.string.media_status_stopping;
                break;
            }
            case Stopped: {
                messageId = R.string.media_status_stopped;
                break;
            }
            // Any status not matched above gets the error text as its summary.
            default: {
                messageId = R.string.media_status_error;
                break;
            }
        }
        setSummary(messageId);
    }

    public MediaStatus getStatus() {
        return mStatus;
    }

}
