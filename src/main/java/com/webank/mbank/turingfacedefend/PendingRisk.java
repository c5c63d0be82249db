/*
 * Carries the SDK instance and result listener that RiskCallback uses to report device-risk
 * results.
 */
package com.webank.mbank.turingfacedefend;

class PendingRisk implements Runnable {
    WBTuringDefenderSdk sdk;
    WBTuringDefenderSdk.ResultCallback listener;

    @Override
    public void run() {
    }
}
