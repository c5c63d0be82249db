/*
 * When tapped, turns silent mode off and swaps the voice control back for the silence control.
 * Unlike the silence path, no fragment method is called after the flag changes.
 */
package app.face.live.fragment;

import android.view.View;

import com.webank.normal.tools.WLogger;

public class VoiceClickListener implements View.OnClickListener {
    public final FaceLiveFragment fragment;

    public VoiceClickListener(FaceLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        WLogger.d("FaceLiveFragment", "user choose voice");
        fragment.verifySdk.setIsSilence(false);
        fragment.voiceLayout.setVisibility(View.GONE);
        fragment.silenceLayout.setVisibility(View.VISIBLE);
    }
}
