package com.webank.mbank.facelight.process.listeners;

import java.util.Properties;

/** Told of each step the user takes on the face pages (event type, extra data or null). */
public interface WbFaceActionEventAnalysisListener {
    void onActionDone(String eventType, Properties extra);
}
