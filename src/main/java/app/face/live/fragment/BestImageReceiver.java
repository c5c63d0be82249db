/*
 * Forwards the best face image picked during live detection to FaceLiveFragment.handleBestImg,
 * along with the fragment this receiver was built for.
 */
package app.face.live.fragment;

import com.tencent.youtu.ytposedetect.data.YTActRefData;
import com.webank.mbank.facelight.process.listeners.WbFaceBestImgListener;
import com.webank.normal.tools.WLogger;

public class BestImageReceiver implements WbFaceBestImgListener {
    public final FaceLiveFragment fragment;

    public BestImageReceiver(FaceLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceiveBestImg(YTActRefData ytActRefData) {
        WLogger.d("FaceLiveFragment", "onReceiveBestImg");
        // The stored fragment is passed because handleBestImg is static.
        FaceLiveFragment.handleBestImg(fragment,ytActRefData);
    }
}
