/*
 * Stand-in for Tencent's Turing camera risk SDK (not served): its settings.
 */
package com.tencent.turingcam;

import android.content.Context;

import com.tencent.turingface.sdk.mfa_pri.ITuringNetwork;

public class TuringFaceBuilder {
    Context context;
    int channel;
    ITuringNetwork network;

    public static TuringFaceBuilder build() {
        return new TuringFaceBuilder();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setTuringNetwork(ITuringNetwork network) {
        this.network = network;
    }
}
