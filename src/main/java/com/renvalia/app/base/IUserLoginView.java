/*
 * Adds to IMvpView callbacks for a bitmap with a code, a login exception, a VerifyCodeBean check
 * result and a UserEntity list from WeChat login.
 */
package com.renvalia.app.base;

import android.graphics.Bitmap;

import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.bean.VerifyCodeBean;

import java.util.List;

public interface IUserLoginView extends IMvpView {

    void onVerifyCode(Bitmap b, String code);

    void loginException(Throwable e);

    void onCheckCode(VerifyCodeBean b);

    void wechatLogin(List<UserEntity> list);

}
