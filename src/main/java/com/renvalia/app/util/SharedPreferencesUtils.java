/*
 * Keeps app settings and the signed-in user in two private SharedPreferences files taken from the
 * application object: FILE_NAME holds the general keys and User_DATA holds only the user record.
 * setParam and getParam pick the typed put or get call from the runtime class name of the value or
 * default, while the dedicated methods wrap single keys such as role, push flag, switch type and
 * dev IP. The user is turned into JSON with Gson and Base64-encoded on save, then decoded and
 * parsed on load. Every write ends with a synchronous commit.
 */
package com.renvalia.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.constant.UrlConstants;
import com.google.gson.Gson;
import com.renvalia.library.wrapper.retrofit.util.LogUtil;

public class SharedPreferencesUtils{
	private static final String FILE_NAME = "share_date";
	private static final String User_DATA = "share_u_i_data";

	public static final String APP_USER = "app_u_i";
	public static final String APP_DEV_IP = "app_dev_ip";
	public static final String APP_SWITCH_TYPE = "switch_app_type";

	// share_date
	public static final String APP_INT_UMENG = "umeng_init";
	public static final String APP_UMENG_TOKEN = "umeng_token";
	public static final String APP_CHECK_PUSH = "app_push_check";
	public static final String APP_USER_PHONE = "app_user_phone";
	public static final String APP_USER_ROLE = "app_user_role";

	// App 基本配置
	public static final String VERSION_KEY = "version_key";
	public static final String ROLE_KEY = "role_key";
	/** 判断是否第一次进入app */
	public static final String FIRST_IN_KEY = "first_in_key";

	public static void setParam(String key, Object object) {
		// The type is matched by simple class name, so setParam(KEY, 5) autoboxes to Integer and
		// goes to putInt; a null object throws here, and any other type puts nothing though commit
		// still runs.
		String type = object.getClass().getSimpleName();

		SharedPreferences sp = BaseApplication.getMSApp()
				.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();

		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}

		// commit writes to disk before returning; its boolean result is ignored.
		editor.commit();
	}

	/**
	 * 保存用户角色
	 * */
	public static void saveUserRole(String role) {
		SharedPreferences sp = BaseApplication.getMSApp()
				.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();

		editor.putString(APP_USER_ROLE, role);

		editor.commit();
	}

	/**
	 * 获取角色信息
	 */
	public static String getUserRole(){
        return BaseApplication.getMSApp()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(APP_USER_ROLE,"");
	}

	public static Boolean getPushOpen(){
		return BaseApplication.getMSApp()
				.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getBoolean(APP_CHECK_PUSH, false);
	}

	/**
	 * 保存切换的应用类型并更新域名
	 * */
	public static void saveSwitchApp(String type) {
		SharedPreferences sp = BaseApplication.getMSApp()
				.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();

		editor.putString(APP_SWITCH_TYPE, type);

		editor.commit();
		// Called only after the new type has been committed.
		UrlConstants.updateDomain();
	}

	public static String getAppSwitchType(){
		return BaseApplication.getMSApp()
				.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getString(APP_SWITCH_TYPE, Constants.isUnionApp() ? "buyer" : "");
	}

	public static void removeUser(){
		SharedPreferences sp = BaseApplication.getMSApp()
				.getSharedPreferences(User_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The key is overwritten with an empty string rather than removed; getUserData treats that
		// the same as a missing key and returns null.
		editor.putString(APP_USER, "");
		editor.commit();
	}

	public static void setDevIp(String ip){
		SharedPreferences sp = BaseApplication.getMSApp()
				.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(APP_DEV_IP, ip);
		editor.commit();
	}
	public static String getDevIp(){
		return BaseApplication.getMSApp()
				.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getString(APP_DEV_IP, "");
	}

	public static void saveUserData(UserEntity user){
		SharedPreferences sp = BaseApplication.getMSApp()
				.getSharedPreferences(User_DATA, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();

		String jsonInfo = new Gson().toJson(user);

		// getBytes uses the platform default charset, which the decode in getUserData relies on
		// matching.
		String userInfo = Base64Util.encodeNOWRAP(jsonInfo.getBytes());

		editor.putString(APP_USER, userInfo);

		editor.commit();
	}

	public static UserEntity getUserData(){
		SharedPreferences sp = BaseApplication.getMSApp()
				.getSharedPreferences(User_DATA, Context.MODE_PRIVATE);
		String emptyUser = "";
		String userInfo = sp.getString(APP_USER,emptyUser);

		// Missing or cleared user data yields null, so callers must check for it.
		if(TextUtils.isEmpty(userInfo)){
			return null;
		}

		byte[] bytes = userInfo.getBytes();
		String jsonInfo = Base64Util.decodeNOWRAP(bytes);

		LogUtil.e("user -- info",jsonInfo);

		return new Gson().fromJson(jsonInfo, UserEntity.class);
	}

	public static Object getParam(String key, Object defaultObject) {
		// The default decides both the type read and the returned type, e.g. getParam(KEY, false)
		// returns a Boolean the caller casts; a stored value of another type makes the typed get
		// throw ClassCastException, and an unsupported default type returns null.
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sp = BaseApplication.getMSApp()
				.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		if ("String".equals(type)) {
			return sp.getString(key, (String) defaultObject);
		} else if ("Integer".equals(type)) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if ("Float".equals(type)) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return null;
	}

	public static void clear(Context context) {
		// Only the general settings file is cleared; the user record in User_DATA stays.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

}
