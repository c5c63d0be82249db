/*
 * IMvpView plus one callback that delivers the UserEntity list from a WeChat login.
 */
package com.renvalia.app.base;

import com.renvalia.app.bean.UserEntity;

import java.util.List;

public interface IWechatView extends IMvpView {


    void wechatLogin(List<UserEntity> list);

}
