package com.webank.recordverify.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Counts down once per Chronometer tick, showing remainingSeconds instead of elapsed time.
 */
public class WbChronometer extends Chronometer {
    private long remainingSeconds;

    private SimpleDateFormat timeFormat;

    Chronometer.OnChronometerTickListener tickListener = new Chronometer.OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            // Completion fires on the tick after the display reaches 00:00, and only once, since
            // stop() follows. Negative values are clamped to 0 without notifying.
            if (remainingSeconds > 0) {
                remainingSeconds--;
                updateText();
            } else {
                if (remainingSeconds == 0) {
                    stop();
                    if (null != timeCompleteListener) {
                        timeCompleteListener.onTimeComplete();
                    }
                }
                remainingSeconds = 0;
                updateText();
            }
        }

    };

    private TimeCompleteListener timeCompleteListener;

    public void setOnTimeCompleteListener(TimeCompleteListener timeCompleteListener) {
        this.timeCompleteListener = timeCompleteListener;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = new SimpleDateFormat(timeFormat);
    }

    interface TimeCompleteListener {
        void onTimeComplete();
    }

    /**
     * Leaves timeFormat null and no tick listener, so setTimeFormat is needed before
     * setRemainingSeconds.
     */
    public WbChronometer(Context context) {
        super(context);
    }

    public WbChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hours are a literal 00, so 3600 seconds or more wraps, e.g. 3600 shows 00:00:00.
        timeFormat = new SimpleDateFormat("00:mm:ss");
        setOnChronometerTickListener(tickListener);
    }

    public void setRemainingSeconds(long remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
        updateText();
    }

    private void updateText() {
        setText(timeFormat.format(new Date(remainingSeconds * 1000)));
    }
}
