/*
 * UI helper for one context that shows toasts and a single loading dialog, and hides the soft
 * keyboard. The dialog and the context it was built for are static, so all helpers share one
 * dialog: a show from a different context rebuilds it, and hide or cancel drops it so the next
 * show makes a fresh one. createLoadingDialog builds the dialog from the loading_dialog layout,
 * with an animation on its image and the message below.
 */
package com.renvalia.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvalia.app.R;
import com.renvalia.app.util.KLogUtil;
import com.renvalia.app.util.ToastUtil;

public class PresenterHelper {

	private Context context;
	/**
	 * Static so that one dialog is shared by all helper instances; mProgressContext records which
	 * context built it.
	 */
	private static Dialog mProgressDialog;
	private static Context mProgressContext;

	
	public PresenterHelper(Context context){
		this.context = context;
	}

	public void showToast(String msg){
		// Empty or null messages are dropped rather than shown as a blank toast.
		if(TextUtils.isEmpty(msg))return;
		ToastUtil.makeText(msg);
	}
	
	public void showToast(int id){
		ToastUtil.makeText(id);
	}
	
	/**
	 * 显示等待框
	 */
	public void showProgressDialog(int msgId, boolean isCanCancel,boolean isOutSideCancel){
		showProgressDialog(context.getString(msgId), isCanCancel, isOutSideCancel);
	}
	
	public void showProgressDialog(String msg, boolean isCanCancel, boolean isOutSideCancel){
		// The dialog is reused only when the same context built it. Two fragments of one activity
		// share that context and reuse it, while another activity's helper rebuilds it. msg is
		// used only on a rebuild, so a reused dialog keeps its old text.
		if(mProgressDialog == null || mProgressContext != context){
			KLogUtil.e("onPageFinish", "progress create");
			mProgressDialog = createLoadingDialog(context, msg);
			mProgressContext = context;
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				    // A cancel, which can come only from back since outside touches are turned off
				    // below, clears the reference so the next show builds a new dialog.
				    mProgressDialog = null;
				}
			});
		}
		// Overrides the true set in createLoadingDialog, so an outside touch never closes the
		// dialog.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
	
	/**
	 * 销毁等待框
	 */
	public void hideProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			// Nulling after dismiss makes the next show build a new dialog instead of reshowing
			// this one.
			mProgressDialog = null;
		}
	}

	
	public void hideSoftKeyboard(Activity activity){
		View currentFoucs = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if(currentFoucs != null){
			InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(currentFoucs.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void showSoftKeyboard(View view){
	}

	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param msg
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);

		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setCancelable(true);
		// The content is the inner dialog_view layout, stretched to match its parent in both
		// directions.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

		return loadingDialog;

	}


}
