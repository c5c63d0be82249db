/*
 * Drives the first registration step, where the user enters a phone number, an image captcha and
 * an SMS code, and agrees to the terms. The three actions that send the phone number first check
 * it: it must be non-empty, and Util.convertToPhoneNum must not return 0. The work is then passed
 * to RegistPresenter, whose results return through onSuccess, onError and onVerifyCode. A captcha
 * image is requested on start, when either image is tapped, and after each error. A successful SMS
 * request starts a 60-second cooldown on the fetch button, and a successful SMS check opens the
 * next registration screen with the collected values.
 */
package com.renvalia.app.viewpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.base.IRegistView;
import com.renvalia.app.base.IUserLoginView;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.bean.VerifyCodeBean;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.presenter.LoginPresenter;
import com.renvalia.app.presenter.RegistPresenter;
import com.renvalia.app.util.ToastUtil;
import com.renvalia.app.util.Util;

import java.util.List;

import org.json.JSONObject;

// 注册页面
public class RegisterActivity extends BaseActivity implements IRegistView,
		IUserLoginView {

	/**
	 * Both presenters take this activity as their view. registPresenter carries every captcha, SMS
	 * and check request made here, and loginPresenter is used only after a "regist" success.
	 */
	private RegistPresenter registPresenter;
	private LoginPresenter loginPresenter;

	private ImageView verfyImg;
	private EditText phoneNumEt;// 输入电话号码
	private EditText verfySmsEt;// 短信验证码
	private EditText verfyEt;// 图形验证码
	private ImageView phoneNumberClearIv;// 清除手机号码
	private ImageView verifyCodeTextIv;// 清除图形验证码
	private ImageView verifyEditTextIv;// 清除短信验证码

	/**
	 * These are copied from the inputs when a request is made, and onSuccess forwards them to the
	 * next screen. They therefore reflect the last request, not the current text. verfynum is set
	 * only when an SMS code is requested.
	 */
	private String phonenum;
	private String verfynum;
	private String smsCode;

	private Button fetchVerifyCodeBtn;// 获取验证码
	private Button registerBtn;
	private TextView agreementShowTv;// 协议内容
	private CheckBox mCheckBox;// 同意协议
	/**
	 * Kept in sync by the checkbox listener and read first by the register button.
	 */
	private boolean mIsChecked = false;//是否同意协议

	private EditText verfyEditEt;// 输入验证码
	private EditText verifyCodeEt;
	private ImageView verifyCodeIv;// 刷新图形验证码
	private View hideSoftboardAssit;

	/**
	 * Cooldown between SMS requests: 60 000 ms, counted down in 1 000 ms ticks by
	 * fetchVerfiyTimer.
	 */
	private static final int CODE_SPACE_TIME = 1000 * 60;

	@Override
	public void initViews() {
		registPresenter = new RegistPresenter(this);
		loginPresenter = new LoginPresenter(this);

		// The layout must be set before any findViewById call. initListeners relies on every field
		// looked up here being non-null, so this method has to run before it.
		setContentView(R.layout.activity_register);
		phoneNumEt = (EditText) findViewById(R.id.phone_number_edit_text);
		verifyCodeEt = (EditText) findViewById(R.id.verify_code_et);
		verifyCodeIv = (ImageView) findViewById(R.id.verify_code_iv);
		// verfySmsEt and verfyEditEt are looked up with the same id, so both name one view. The
		// watcher and clear icon act on it, and the register button reads its text.
		verfySmsEt = (EditText) findViewById(R.id.verfiy_edit_text);
		verfyImg = (ImageView) findViewById(R.id.verfiy_code_img);
		verfyEt = (EditText) findViewById(R.id.verify_code_text);
		verfyEditEt = (EditText) findViewById(R.id.verfiy_edit_text);
		mCheckBox = (CheckBox) findViewById(R.id.checkbox);
		agreementShowTv = (TextView) findViewById(R.id.agreement_show);
		fetchVerifyCodeBtn = (Button) findViewById(R.id.get_verify_code_btn);
		registerBtn = (Button) findViewById(R.id.register_btn);
		phoneNumberClearIv = (ImageView) findViewById(R.id.phone_number_clear_iv);
		verifyCodeTextIv = (ImageView) findViewById(R.id.verify_code_text_iv);
		verifyEditTextIv = (ImageView) findViewById(R.id.verfiy_edit_text_iv);
		hideSoftboardAssit = findViewById(R.id.hide_softboard_assist_view);

		TextView tvWelcome = (TextView) findViewById(R.id.tv_welcome);

		// The same screen serves both app variants, and only the welcome text differs.
		if (Constants.isDriverApp()) {
			tvWelcome.setText(R.string.tv_current_driver);
		} else {
			tvWelcome.setText(R.string.tv_current_buyer);
		}
	}

	@Override
	public void initListeners() {
		verfyImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the captcha image requests a new one, and the bitmap arrives later in
				// onVerifyCode.
				registPresenter.fetchVerfiyCode(true);
			}
		});


		findViewById(R.id.otherPrivate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebviewActivity.class);
				intent.putExtra("web_url", UrlConstants.getNewPrivate()+"?back=true&native=true");
				startActivity(intent);
			}
		});

		// 短信验证码
		verfyEditEt.addTextChangedListener(verfyEditEtWatcher);
		verfyEditEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon shows only while the field has focus and holds text. Losing focus
				// hides it, and the text watcher handles edits made while focused.
				if (!hasFocus) {
					verifyEditTextIv.setVisibility(View.GONE);
				} else {
					if (!"".equals(verfyEditEt.getText().toString())) {
						verifyEditTextIv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// 图形验证码
		verfyEt.addTextChangedListener(verfyEtWatcher);
		verfyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					verifyCodeTextIv.setVisibility(View.GONE);
				} else {
					if (!"".equals(verfyEt.getText().toString())) {
						verifyCodeTextIv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// 电话号码
		phoneNumEt.addTextChangedListener(phoneEtWatcher);
		phoneNumEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the phone field checks it at once. An empty number or one that
				// convertToPhoneNum maps to 0 only shows a toast; otherwise the number goes to
				// checkVerfiy.
				if (!hasFocus) {
					phoneNumberClearIv.setVisibility(View.GONE);
					phonenum = phoneNumEt.getText().toString();
					if (phonenum.equalsIgnoreCase("")) {
						showToast(R.string.login_error_4);
						return;
					}
					if (Util.convertToPhoneNum(phonenum) == 0) {
						showToast(R.string.login_error_5);
						return;
					}
					registPresenter.checkVerfiy(phonenum);
				} else {
					if (!"".equals(phoneNumEt.getText().toString())) {
						phoneNumberClearIv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		verifyCodeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registPresenter.fetchVerfiyCode(true);
			}
		});
		fetchVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastClick drops repeated taps before any check runs.
				if(Util.isFastClick()){
					return;
				}
				// Checks run in order: phone empty, phone format, captcha empty, then network. The
				// first failure shows its toast and stops, so fetchSMSCode is reached only when
				// all of them pass.
				phonenum = phoneNumEt.getText().toString();
				verfynum = verfyEt.getText().toString();
				if (phonenum.equalsIgnoreCase("")) {
					showToast(R.string.login_error_4);
					return;
				}
				if (Util.convertToPhoneNum(phonenum) == 0) {
					showToast(R.string.login_error_5);
					return;
				}
				if (TextUtils.isEmpty(verfynum)) {
					showToast(R.string.verfy_null_error2);
					return;
				}

				if (!checkNetConnected(true)) {
					return;
				}
				registPresenter.fetchSMSCode(phonenum, verfynum, true);
			}
		});
		phoneNumberClearIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires phoneEtWatcher, which hides this icon again.
				phoneNumEt.setText("");
			}
		});
		verifyCodeTextIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verfyEt.setText("");
			}
		});
		verifyEditTextIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verfyEditEt.setText("");
			}
		});

		registerBtn.setOnClickListener(registerBtnListener);

		hideSoftboardAssit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
			}
		});

		agreementShowTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebviewActivity.class);
				intent.putExtra("web_url", UrlConstants.getUserPrivate()+"?back=true&native=true");
				startActivity(intent);
			}
		});

		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mIsChecked = true;
				}else{
					mIsChecked = false;
				}
			}
		});

	}

	@Override
	public void initData() {
		// Loads the first image captcha as soon as the screen starts.
		registPresenter.fetchVerfiyCode(true);
	}

	@Override
    protected void onDestroy() {
        // The timer is cancelled so its ticks stop updating the button once the activity is
        // destroyed. Any progress dialog still showing is closed.
        loginPresenter.detachView(this);
		fetchVerfiyTimer.cancel();
		hideProgressDialog();
        super.onDestroy();
    }

	/**
	 * The agreement check comes before the fast-click guard, so an unchecked box always shows its
	 * toast. After the phone, SMS-code and network checks pass, checkSmsCode verifies the code,
	 * and the result returns as action "check_sms_code".
	 */
	private View.OnClickListener registerBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//隐藏键盘
			hideSoftKeyboard();
			//点击注册，检测是否选择协议，未选择协议不允许注册
			if(!mIsChecked){
				showToast(R.string.login_error_6);
				return;
			}
			if(Util.isFastClick()){
				return;
			}

			phonenum = phoneNumEt.getText().toString();
			smsCode = verfySmsEt.getText().toString();
			if (TextUtils.isEmpty(phonenum)) {
				showToast(R.string.login_error_4);
				return;
			}
			if (Util.convertToPhoneNum(phonenum) == 0) {
				showToast(R.string.login_error_5);
				return;
			}
			if (TextUtils.isEmpty(smsCode)) {
				showToast(R.string.verfy_null_error);
				return;
			}

			if (!checkNetConnected(true)) {
				return;
			}
			registPresenter.checkSmsCode(phonenum, smsCode);
		}
	};

	private TextWatcher phoneEtWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text hides the clear icon and any text shows it. This runs on every edit,
			// including the setText("") from the clear icon.
			if (s.length() <= 0) {
				phoneNumberClearIv.setVisibility(View.GONE);
			} else {
				phoneNumberClearIv.setVisibility(View.VISIBLE);
			}
		}
	};

	private TextWatcher verfyEtWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() <= 0) {
				verifyCodeTextIv.setVisibility(View.GONE);
			} else {
				verifyCodeTextIv.setVisibility(View.VISIBLE);
			}

		}
	};

	private TextWatcher verfyEditEtWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() <= 0) {
				verifyEditTextIv.setVisibility(View.GONE);
			} else {
				verifyEditTextIv.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Each tick disables the button and shows the whole seconds left. For example, 45 300 ms
	 * remaining gives 45300 / 1000 = 45 in the retry label. onFinish re-enables the button with
	 * its default label.
	 */
	private CountDownTimer fetchVerfiyTimer = new CountDownTimer(
			CODE_SPACE_TIME, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			fetchVerifyCodeBtn.setEnabled(false);
			fetchVerifyCodeBtn.setText("重新获取(" + millisUntilFinished / 1000
					+ ")");
		}

		@Override
		public void onFinish() {
			fetchVerifyCodeBtn.setEnabled(true);
			fetchVerifyCodeBtn.setText(R.string.register_get_verfiy_code);
		}
	};

	@Override
	public void onError(String result, String action, String data) {
		hideProgressDialog();
		showToast(result);
		registPresenter.fetchVerfiyCode(true);
	}

	@Override
	public void onVerifyCode(Bitmap bitmap, String tag) {
		// Only bitmaps tagged get_verfiy_code are shown; a null bitmap leaves the current image in
		// place.
		if ("get_verfiy_code".equals(tag) && bitmap != null) {
			verfyImg.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onSuccess(String action, JSONObject json) {
		// In this JSON form, a "check_sms_code" action whose data field is true opens
		// UpgradeActivity with only the mobile number. optBoolean yields false when data is
		// absent, so nothing opens in that case.
		if ("check_sms_code".equals(action) && json.optBoolean("data")) {
			//跳转下一步注册页面
			Bundle bundle = new Bundle();
			bundle.putString("mobile", phonenum);
			startActivity(UpgradeActivity.class, bundle);
		}
	}

	@Override
	public void onSuccess(String action) {
		hideProgressDialog();
		// "regist" logs in with the typed phone and an empty second argument. "get_sms_code" sets
		// the label to the full 60 seconds, then starts the cooldown. "check_sms_code" passes the
		// token, phone, SMS code and captcha to RegisterNextAcitivty.
		if ("regist".equals(action)) {
			String loginName = phoneNumEt.getText().toString();
			loginPresenter.login(loginName, "", null);
		} else if ("get_sms_code".equals(action)) {
			fetchVerifyCodeBtn.setText("重新获取(60)");
			fetchVerfiyTimer.start();
		} else if ("check_sms_code".equals(action)) {
			//跳转下一步注册页面
			Bundle bundle = new Bundle();
			bundle.putString("token", registPresenter.getToken());
			bundle.putString("mobile", phonenum);
			bundle.putString("smsCode", smsCode);
			bundle.putString("captchaCode", verfynum);
			startActivity(RegisterNextAcitivty.class, bundle);
		}
	}

	@Override
	public void onException(Throwable e) {
		// Network failures only show a toast and close the dialog; unlike onError, no new captcha
		// is requested.
		ToastUtil.makeText(R.string.toast_net_error);
		hideProgressDialog();
	}

	/**
	 * These login-view callbacks do nothing on this screen.
	 */
	@Override
	public void onCheckCode(VerifyCodeBean booleanValue) {

	}

	@Override
	public void wechatLogin(List<UserEntity> value) {

	}

	@Override
	public void loginException(Throwable e) {

	}
}
