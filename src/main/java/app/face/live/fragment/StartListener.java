package app.face.live.fragment;

import com.webank.normal.tools.WLogger;

import app.core.model.ReflectManager;

/**
 * Only logs success. Errors are ignored and the fragment argument is not kept.
 */
public class StartListener implements ReflectManager.StartCallback {

    public StartListener(FaceLiveFragment fragment) {

    }

    @Override
    public void onSuccess() {
        WLogger.d("FaceLiveFragment", "start success!");
    }

    @Override
    public void onError(int code, String msg, String data) {

    }
}
