package com.renvalia.appbuyer.wxapi;

import com.renvalia.app.base.BaseWxPayActivity;

/** Where WeChat delivers its pay answers (the package must be the application id's). */
public class WXPayEntryActivity extends BaseWxPayActivity {
}
