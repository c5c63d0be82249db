package com.webank.mbank.facelight.process;

import com.webank.mbank.facelight.contants.types.StatusType;

/**
 * The state of one face check (a StatusType value); each change is handed to the page that shows
 * it.
 */
public class FaceVerifyStatus {
    public interface StatusListener {
        void onStatusChanged(int status);
    }

    public int curStatus = StatusType.DEFAULT;
    private final StatusListener listener;

    public FaceVerifyStatus(StatusListener listener) {
        this.listener = listener;
    }

    public int getCurStatus() {
        return curStatus;
    }

    public void setCurStatus(int status) {
        curStatus = status;
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    public void startUpload() {
        setCurStatus(StatusType.UPLOAD);
    }
}
