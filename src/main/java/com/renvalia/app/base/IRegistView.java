/*
 * Adds to IMvpView a success carrying a time string and JSON object, and a bitmap delivered with a
 * code string.
 */
package com.renvalia.app.base;

import android.graphics.Bitmap;

import org.json.JSONObject;

public interface IRegistView extends IMvpView {

    void onSuccess(String time,JSONObject jsonObject);

    void onVerifyCode(Bitmap b, String code);

}
