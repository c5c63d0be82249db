/*
 * Passes a finished task's result to the best-image listener, cast to YTActRefData; the callback
 * holds no other state, and a null result reaches the listener as null.
 */
package app.core.model;

import app.face.util.TaskExecutor;

import com.tencent.youtu.ytposedetect.data.YTActRefData;
import com.webank.mbank.facelight.process.listeners.WbFaceBestImgListener;

/**
 * Hands ActReflectTask's best image (or null) to the listener.
 */
public class ActReflectCallback implements TaskExecutor.Callback {
    public final WbFaceBestImgListener listener;

    public ActReflectCallback(WbFaceBestImgListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object o) {
        listener.onReceiveBestImg((YTActRefData) o);
    }
}
