/*
 * Shows a long, centered toast with a custom layout. postToast drops null or empty messages and
 * hands showToast to MainThreadRunner to run on the main thread.
 */
package com.webank.cfasdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.webank.cfasdk.R;
import com.webank.cfasdk.protect.MainThreadRunner;

public class ToastUtil2 {
  /**
   * Inflates layout_cfa_toast with no parent and sets the text on its tv_message view before
   * attaching the layout as the toast's view.
   */
  private static void showToast(Context context, String msg) {
    Toast toast = new Toast(context);
    ViewGroup toastLayout =
        (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_cfa_toast, null, false);
    TextView tvMsg = toastLayout.findViewById(R.id.tv_message);
    tvMsg.setText(msg);
    toast.setView(toastLayout);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  public static void postToast(Context context, String msg) {
    if (TextUtils.isEmpty(msg)) {
      return;
    }

    MainThreadRunner.getInstance().runOnMainThread(() -> showToast(context, msg));
  }
}
