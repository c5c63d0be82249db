/*
 * Stand-in for the Ping An fund-verify SDK (a payment service that can't be had here): it answers
 * unpaid, reporting the check as failed for the order it was given.
 */
package com.pingan.bank.libs.fundverify;

import android.app.Activity;

import java.util.HashMap;

public class PAFundVerify {
    private final Activity activity;
    private final String appId;

    public PAFundVerify(Activity activity, String appId, boolean production) {
        this.activity = activity;
        this.appId = appId;
    }

    public void start(FundVerifyBack back, HashMap<String, String> params, int requestCode) {
        back.startCheck();
        back.failedCheck(params.get("orderid"));
    }
}
