/*
 * When tapped, switches to silent mode: it sets the SDK flag, applies it on the fragment, and
 * swaps the silence control for the voice control so the user can switch back.
 */
package app.face.live.fragment;

import android.view.View;

import com.webank.normal.tools.WLogger;

public class SilenceClickListener implements View.OnClickListener {
    public final FaceLiveFragment fragment;

    public SilenceClickListener(FaceLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        WLogger.d("FaceLiveFragment", "user choose silence");
        fragment.verifySdk.setIsSilence(true);
        fragment.applySilence();
        fragment.silenceLayout.setVisibility(View.GONE);
        fragment.voiceLayout.setVisibility(View.VISIBLE);
    }
}
