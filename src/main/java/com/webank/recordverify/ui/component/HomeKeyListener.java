/*
 * Ends the face session when the Home key is pressed. It marks the session finished and sends a
 * report with the event code and error text through the session callback, if one is set. Then it
 * closes the activity. A long press is only logged.
 */
package com.webank.recordverify.ui.component;

import android.app.Activity;

import app.face.ui.dialog.HomeKeyWatcher;

import com.webank.normal.tools.WLogger;
import sdk.record.core.FaceSession;
import velnedex.data.EventReporter;
import velnedex.data.ReporterConfig;

public class HomeKeyListener implements HomeKeyWatcher.HomeKeyCallback {
    private Activity activity;
    private FaceSession controller;

    public HomeKeyListener(FaceSession controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    private static final String TAG = "b";

    @Override
    public void onHomeLongPressed() {
        WLogger.e(TAG, "onHomeLongPressed");
    }

    @Override
    public void onHomePressed() {
        WLogger.e(TAG, "onHomePressed");
        controller.setFinished(true);

        ReporterConfig config = new ReporterConfig();
        config.setVerbose(false);
        config.setEnabled(false);
        config.setDebug(false);
        EventReporter reporter = new EventReporter();
        reporter.reportEvent("31000");
        reporter.reportError("user pressed homeBtn");
        // The reporter is attached after its event and error are recorded, so the config carries
        // both.
        config.attachReporter(reporter);
        // No report goes out when the singleton session has no callback, but the activity still
        // finishes.
        if (null != FaceSession.getInstance().getCallback())
            FaceSession.getInstance().getCallback().report(config);

        activity.finish();
    }
}
