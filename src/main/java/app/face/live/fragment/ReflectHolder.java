package app.face.live.fragment;

import com.tencent.youtu.ytagreflectlivecheck.YTAGReflectLiveCheckInterface;

/**
 * Links the reflect live-check callbacks to this fragment and holds no other state.
 */
public class ReflectHolder implements YTAGReflectLiveCheckInterface.d_2 {
    public final FaceLiveFragment fragment;

    public ReflectHolder(FaceLiveFragment fragment) {
        this.fragment = fragment;
    }
}
