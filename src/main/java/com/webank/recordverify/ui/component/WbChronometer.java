/*
 * Turns the Chronometer into a countdown. Each tick lowers remainingSeconds and shows it as a
 * time. A tick that finds it at zero stops the chronometer and notifies a TimeCompleteListener.
 * setRemainingSeconds loads the count, and start must still be called for ticks to arrive.
 */
package com.webank.recordverify.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class WbChronometer extends Chronometer {
    private long remainingSeconds;

    private SimpleDateFormat timeFormat;

    Chronometer.OnChronometerTickListener tickListener = new Chronometer.OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            // Starting from 2, ticks show 1 and then 0, and the third tick stops and notifies. A
            // negative count is reset to 0 without notifying.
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
        // The new pattern takes effect at the next update.
        this.timeFormat = new SimpleDateFormat(timeFormat);
    }

    interface TimeCompleteListener {
        void onTimeComplete();
    }

    /**
     * Uses the same default time format and tick listener as the attribute constructor.
     */
    public WbChronometer(Context context) {
        super(context);
        timeFormat = new SimpleDateFormat("00:mm:ss");
        setOnChronometerTickListener(tickListener);
    }

    public WbChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        timeFormat = new SimpleDateFormat("00:mm:ss");
        setOnChronometerTickListener(tickListener);
    }

    public void setRemainingSeconds(long remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
        updateText();
    }

    private void updateText() {
        // UTC keeps the device's offset out of the result, so 75 seconds shows 00:01:15. The
        // leading 00 is literal text in the pattern.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        setText(timeFormat.format(new Date(remainingSeconds * 1000)));
    }
}
