/*
 * RxJava observer that forwards a request's result to a ResponseCallback and, when the StateFlags
 * enable it, shows a ProgressDialog while the request runs. The dialog is created in the
 * constructor, shown in onSubscribe and dismissed in onComplete or onError, while onNext hands
 * each value to onSuccess. On error the throwable is logged, turned into an ApiException,
 * optionally toasted and then passed to onError. Cancelling the dialog is allowed only when
 * isFinished() is true; it calls onCancel and disposes of the subscription kept from onSubscribe.
 */
package com.webank.cfasdk.net.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.callback.StateFlags;
import com.webank.cfasdk.net.error.ApiException;
import com.webank.cfasdk.net.error.ErrorMapper;
import com.webank.cfasdk.utils.LogUtil;
import com.webank.cfasdk.utils.ToastUtil2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ProgressObserver<T> implements Observer<T> {
	private static final String TAG = "ProgressObserver";

	private final Context context;
	private final StateFlags options;
	private final ResponseCallback<T> callback;

	private ProgressDialog progressDialog;
	private Disposable disposable;

	public ProgressObserver(Context context, StateFlags options, ResponseCallback<T> callback) {
		this.context = context;
		this.options = options;
		this.callback = callback;
		if (options.getEnabled()) {
			createDialog(options.isFinished());
		}
	}

	private void createDialog(boolean cancelable) {
		if (progressDialog == null) {
			// With no Context no dialog is made, so the later show and dismiss steps find
			// progressDialog null and do nothing.
			if (context == null) {
				return;
			}
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(cancelable);
			if (cancelable) {
				progressDialog.setOnCancelListener(this::onDialogCancel);
			}
		}
	}

	private void dismissDialog() {
		if (!isProgressEnabled()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void showDialog() {
		if (!options.getEnabled()) {
			return;
		}

		if (progressDialog != null && context != null) {
			// Skips showing on an Activity that is finishing or destroyed, because a dialog window
			// can't be attached to it.
			if ((context instanceof Activity) && ((Activity)context).isFinishing()) {
				return;
			}
			if ((context instanceof Activity) && ((Activity)context).isDestroyed()) {
				return;
			}

			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	public void dispose() {
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
	}

	@Override
	public void onComplete() {
		dismissDialog();
	}

	@Override
	public void onError(Throwable throwable) {
		LogUtil.info(TAG, "onError: " + throwable.getMessage());

		// 上报原始错误
		Exception ex = new Exception("<接口请求出错> " + throwable.getMessage());
		ex.setStackTrace(throwable.getStackTrace());
		// info is level 1, which LogUtil also reports remotely, so this entry goes both to the log
		// file and into a remote report.
		LogUtil.info(TAG, "[onError]接口请求出错, methodCall =", ex);

		// Dismissed first so the dialog is gone before the error toast and the callback run.
		dismissDialog();

		// 错误转换
		ApiException e;
		if (throwable instanceof ApiException) {
			e = (ApiException)throwable;
		} else {
			e = ErrorMapper.toApiException(throwable);
		}

		showError(e);

		if (callback != null) {
			callback.onError(e);
		}
	}

	@Override
	public void onNext(T t) {
		if (callback != null) {
			callback.onSuccess(t);
		}
	}

	@Override
	public void onSubscribe(Disposable disposable) {
		this.disposable = disposable;

		showDialog();
	}

	private void onDialogCancel(DialogInterface dialog) {
		if (callback != null) {
			callback.onCancel();
		}

		// Disposing after onCancel stops the upstream, so the request's later events are not
		// delivered to this observer.
		dispose();
	}

	public boolean isProgressEnabled() {
		return options.getEnabled();
	}

	public void showError(ApiException e) {
		if (context == null) {
			return;
		}

		// getRetryable() controls only the toast; callback.onError below still runs either way.
		if (!options.getRetryable()) {
			// false, 不提示错误
			return;
		}

		// Prefers the server message. For example, an empty respMsg with the message "timeout"
		// toasts "timeout"; if both are empty, no toast is shown.
		String msg = e.getRespMsg();
		if (TextUtils.isEmpty(msg)) {
			msg = e.getMessage();
		}

		if (TextUtils.isEmpty(msg)) {
			return;
		}
		ToastUtil2.postToast(context, msg);
	}
}
