package com.renvalia.appbuyer.wxapi;

import com.renvalia.app.base.BaseWxActivity;

/** Where WeChat delivers its sign-in answers (the package must be the application id's). */
public class WXEntryActivity extends BaseWxActivity {
}
