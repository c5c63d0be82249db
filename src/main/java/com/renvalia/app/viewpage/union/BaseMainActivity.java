/*
 * Hosts a tabbed home screen whose four tabs each wrap a page fragment, and reacts to login,
 * version-check and WeChat results reported by its presenter. initViews creates the presenter
 * before initData uses it, and initView must run before initListeners because the listener
 * attaches to the tab layout built there. Event-bus messages drive location tracking, tab
 * switching and tab-bar visibility. A downloaded update is installed at once, or after the user
 * grants the unknown-sources permission in settings, with the saved file path carrying the install
 * across that round trip. The back key goes first to the selected fragment while the tab bar is
 * hidden.
 */
package com.renvalia.app.viewpage.union;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvalia.app.R;
import com.renvalia.app.adapter.FragmentPagerAdapter;
import com.renvalia.app.adapter.MoreUserAdapter;
import com.renvalia.app.adapter.UserSelectDialog;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.base.IWechatView;
import com.renvalia.app.base.MessageEvent;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.bean.NoticeWxEvent;
import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.dialog.TipCommonDialog;
import com.renvalia.app.manager.UserManager;
import com.renvalia.app.presenter.MainPresenter;
import com.renvalia.app.util.KLogUtil;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.app.util.Util;
import com.renvalia.app.viewpage.LoginActivity;
import com.renvalia.app.widget.UpdateAppVersionDialog;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMainActivity extends BaseActivity implements UpdateAppVersionDialog.DownloadResultListener, MoreUserAdapter.HolderClickListener, IWechatView {

    public TabLayout mTabLayout;
    public ViewPager mViewPager;
    public FragmentPagerAdapter mainFragmentAdapter;
    /**
     * Kept in a field so onDestroy can dismiss it if it is still showing.
     */
    public UpdateAppVersionDialog versionDialog;
    private MainPresenter mainPresenter;
    private Context mContext;
    private TipCommonDialog loginDialog;
    /**
     * Path of the downloaded update, set by noticeInstallPath and reused by onActivityResult once
     * the user returns from the install-permission settings screen; null until a download
     * finishes.
     */
    private String filePath = null;
    /**
     * Created on the first WeChat account list and reused afterwards, with only its data replaced.
     */
    private UserSelectDialog userDialog = null;

    @Override
    public void initViews() {
        // The presenter reports back through this activity's view callbacks, such as onSuccess and
        // wechatLogin.
        mainPresenter = new MainPresenter(this);
        mContext = this;
    }

    /**
     * The title and icon arrays are read in parallel by index, and tabs 0 to 3 are set up
     * unconditionally, so each array needs at least four entries and the pager must yield at least
     * four tabs.
     */
    public void initView(int[] selectIcons, String[] TAB_TITLES, String[] PAGE_TITLES) {
        KLogUtil.e("home", new Gson().toJson(selectIcons));
        KLogUtil.e("home", new Gson().toJson(TAB_TITLES));
        KLogUtil.e("home", new Gson().toJson(PAGE_TITLES));

        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.main_viewpage);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);

        mainFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), PAGE_TITLES);

        mViewPager.setAdapter(mainFragmentAdapter);
        mViewPager.setOffscreenPageLimit(Constants.TITLES.length);
        // setupWithViewPager creates one tab per adapter page, which the fixed getTabAt calls
        // below depend on.
        mTabLayout.setupWithViewPager(mViewPager);
        final TabLayout.Tab tab0 = mTabLayout.getTabAt(0);
        final TabLayout.Tab tab1 = mTabLayout.getTabAt(1);
        final TabLayout.Tab tab2 = mTabLayout.getTabAt(2);
        final TabLayout.Tab tab3 = mTabLayout.getTabAt(3);

        // Each custom view pairs the title and icon at the same index, e.g. tab 2 gets
        // TAB_TITLES[2] with selectIcons[2].
        tab0.setCustomView(getTabView(TAB_TITLES[0], selectIcons[0]));
        tab1.setCustomView(getTabView(TAB_TITLES[1], selectIcons[1]));
        tab2.setCustomView(getTabView(TAB_TITLES[2], selectIcons[2]));
        tab3.setCustomView(getTabView(TAB_TITLES[3], selectIcons[3]));
    }

    @Override
    public void initListeners() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The tab position doubles as the index into the adapter's fragment list and is
                // also passed to that fragment's refresh.
                mainFragmentAdapter.fragments.get(position).refreshWebView(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void hiddenTab() {
        super.hiddenTab();
        if (null != mTabLayout) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTab(String callBackName) {
        // callBackName carries JSON such as {"index":2}, which selects the third tab and posts a
        // refresh event naming "2". optInt gives 0 when the key is absent, so only an explicit -1
        // skips selecting a tab; malformed JSON is printed and the bar is still shown.
        if (!TextUtils.isEmpty(callBackName)) {
            try {
                JSONObject object = new JSONObject(callBackName);
                int index = object.optInt("index");
                if (index != -1) {
                    mTabLayout.getTabAt(index).select();
                    EventBus.getDefault().post(new MessageEvent("type_refreshtab", String.valueOf(index)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != mTabLayout) {
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the tab bar is hidden and the selected fragment's onBack consumes the
     * press; with the bar visible the press is never forwarded.
     */
    public boolean fragmentHasPage() {
        if (mTabLayout.getVisibility() == View.GONE) {
            int position = mTabLayout.getSelectedTabPosition();
            return mainFragmentAdapter.fragments.get(position).onBack();
        }
        return false;
    }

    public void showBottomTab() {
        if (null != mTabLayout) {
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(String type) {
        // Any of the three login types posts a token-valid event; a version check shows the update
        // dialog only if the stored version JSON is non-empty; a user-role result replaces this
        // screen with the driver home.
        switch (type) {
            case "login_sms":
            case "login_pwd":
            case "login_wechat":
                EventBus.getDefault().post(new MessageEvent("type_token_valid", null));
                break;
            case "check_version":
                String jsonData = (String) SharedPreferencesUtils.getParam("version_key", "");
                if (!TextUtils.isEmpty(jsonData)) {
                    versionDialog = new UpdateAppVersionDialog(mContext, jsonData, this);
                    versionDialog.show();
                }
                break;
            case "user_role":
                startActivity(DriverMainActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    public void handleMessage(NoticeWxEvent event) {
        String eventState = event.getState();

        // In debug builds each WeChat code first goes through a confirmation dialog; otherwise it
        // goes straight to the presenter.
        switch (eventState) {
            case "wechat_login_main":
                if (Constants.APP_DEBUG) {
                    showReturn(event.getCode(), "wechat_login_main");
                } else {
                    mainPresenter.loginToWechat(event.getCode());
                }
                break;
            case "wechat_bind":
                if (Constants.APP_DEBUG) {
                    showReturn(event.getCode(), "wechat_bind");
                } else {
                    mainPresenter.bindWechat(event.getCode());
                }
                break;
            default:
                break;
        }
    }

    public void handleMessage(MessageEvent event) {
        // Unknown event types are ignored. "type_go_main_page" scrolls to page 0 with animation
        // and leaves tab-bar visibility unchanged.
        switch (event.type) {
            case "type_start_once_location":
                startOnceLocation();
                break;
            case "type_stop_once_location":
                stopOnceLocation();
                break;
            case "type_start_location":
                startIntervalLocation(event.data);
                break;
            case "type_stop_location":
                stopIntervalLocation();
                break;
            case "type_go_main_page":
                mViewPager.setCurrentItem(0, true);
                break;
            case "type_show_tabbar":
                showBottomTab();
                break;
            case "type_hidden_tabbar":
                hiddenTab();
                break;
            default:
                break;
        }
    }

    private View getTabView(CharSequence title, int selectIcon) {
        // Inflated without a parent, so TabLayout supplies the layout params when it attaches the
        // view.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item_view, null);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(title);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(selectIcon);
        return view;
    }

    @Override
    public void initData() {
        //检查版本更新
        mainPresenter.checkVersion();
        // The device-token update runs only for a logged-in user, while the version check above
        // runs regardless.
        if (!UserManager.getInstance().userLogin()) {
            return;
        }

        //更新设备信息
        mainPresenter.updateDevToken();
    }

    private void showInstallPermissionDialog() {
        new AlertDialog.Builder(mContext).setCancelable(false).setTitle("提示").setMessage("安装应用需要打开未知来源权限，请去设置中开启权限").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                // Request code 1001 is matched in onActivityResult to retry the install.
                startActivityForResult(intent, 1001);
                dialogInterface.cancel();
            }
        }).show();
    }

    @Override
    public void noticeInstallPath(String path) {
        filePath = path;
        //android 8.0以上需要用户开启允许此来源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = mContext.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                //弹窗提示用户去设置
                showInstallPermissionDialog();
            } else {
                Util.installApk(mContext, path);
            }
        } else {
            Util.installApk(mContext, path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {//允许安装
            // After returning from settings, the install proceeds if permission is now granted and
            // a path was saved; otherwise the non-cancelable dialog is shown again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || mContext.getPackageManager().canRequestPackageInstalls()) {
                if (!TextUtils.isEmpty(filePath)) {
                    Util.installApk(mContext, filePath);
                }
            } else {
                //弹窗提示
                showInstallPermissionDialog();
            }
        }
    }

    /**
     * Opens the login screen before clearing the session. In the union app this screen stays open
     * only when the stored switch type is "buyer"; driver, carrier and seller apps always finish
     * it.
     */
    public void userLoginOut() {
        startActivity(LoginActivity.class);
        BaseApplication.getMSApp().userLoginOut();
        if (Constants.isUnionApp()) {
            String type = SharedPreferencesUtils.getAppSwitchType();
            if (!type.equals("buyer")) {
                finish();
            }
        } else if (Constants.isDriverApp() || Constants.isCarrierApp() || Constants.isSellerApp()) {
            finish();
        }
    }

    @Override
    public void wechatLogin(List<UserEntity> data) {
        // A null or empty list shows nothing.
        if (data != null && !data.isEmpty()) {
            if (userDialog == null) {
                userDialog = new UserSelectDialog(this, data, this::onDetail);
            } else {
                userDialog.setData(data);
            }
            userDialog.show();
        }
    }

    @Override
    public void onDetail(UserEntity item) {
        // The dialog is closed before the chosen account's login starts; login types other than
        // SMS and WeChat are ignored.
        if (userDialog != null && userDialog.isShowing()) {
            userDialog.dismiss();
        }
        switch (item.getLoginType()) {
            case "login_sms":
                mainPresenter.chooseUserLogin(item);
                break;
            case "login_wechat":
                mainPresenter.chooseWxUserLogin(item);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because onStart runs on every return to the foreground, and EventBus throws when
        // the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void showReturn(final String code, final String wxType) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tip_test)
                .setMessage(R.string.tip_to_guest)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming forwards the code according to the type captured when the
                        // dialog was built; cancelling drops the code.
                        if (wxType.equals("wechat_login_main")) {
                            mainPresenter.loginToWechat(code);
                        } else {
                            mainPresenter.bindWechat(code);
                        }
                        dialog.cancel();
                    }
                }).setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters and closes any open dialogs before the superclass teardown, so no dialog
        // outlives the window.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (null != versionDialog && versionDialog.isShowing()) {
            versionDialog.dismiss();
        }
        if (null != loginDialog && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by an inner fragment page first; otherwise appExitMain decides, with
        // the key code passed along.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断Fragment内有没有可返回的页面
            if (fragmentHasPage()) {
                return true;
            }
            return appExitMain(keyCode);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A tab bar hidden before recreation comes back visible after state is restored.
        showBottomTab();
    }
}
