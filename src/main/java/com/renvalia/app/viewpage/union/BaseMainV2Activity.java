/*
 * Hosts a bottom bar of five radio buttons, each tied to a CommonFragment that is loaded with one
 * entry of a URL array, and switches tabs by hiding the current fragment and then showing or
 * adding the selected one. A subclass supplies the icons, titles and URLs through one of the two
 * initView overloads, which inflates the layout and binds the buttons; initListeners then checks
 * the first button, which drives onCheckedChanged into showFragment. While registered with
 * EventBus, the activity reacts to events that show or hide the bar, start or stop location,
 * refresh the device token, and pass WeChat auth codes to MainPresenter. Presenter results arrive
 * through onSuccess and onError and open the update dialog, refresh the token, switch to the
 * driver screen or send the user to login. When the bar is hidden, the back key goes first to the
 * visible fragment.
 */
package com.renvalia.app.viewpage.union;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvalia.app.R;
import com.renvalia.app.adapter.MoreUserAdapter;
import com.renvalia.app.adapter.UserSelectDialog;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.base.IWechatView;
import com.renvalia.app.base.MessageEvent;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.bean.NoticeWxEvent;
import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.dialog.UpdateUrlDialog;
import com.renvalia.app.manager.UserManager;
import com.renvalia.app.presenter.MainPresenter;
import com.renvalia.app.thirdpart.WechatBankInit;
import com.renvalia.app.util.KLogUtil;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.app.util.Util;
import com.renvalia.app.viewpage.CommonFragment;
import com.renvalia.app.viewpage.LoginActivity;
import com.renvalia.app.widget.UpdateAppVersionDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the main screen. The subclass provides the tab data. The class also serves as
 * the presenter's view, as the download listener (noticeInstallPath), as the account picker's
 * click handler (onDetail) and as the tab group's listener.
 */
public abstract class BaseMainV2Activity extends BaseActivity implements UpdateAppVersionDialog.DownloadResultListener, MoreUserAdapter.HolderClickListener, IWechatView, RadioGroup.OnCheckedChangeListener {

    public UpdateAppVersionDialog versionDialog;
    private RadioGroup mGroup;
    private RadioButton mR1, mR2, mR3, mR4, mR5;
    private FragmentTransaction fragmentTransaction;
    /**
     * One cached fragment per tab index from 0 to 4. Each is filled lazily in showFragment, either
     * from the FragmentManager by tag or by creating a new instance.
     */
    private CommonFragment oneFragment,twoFragment,threeFragment, fourthFragment,fiveFragment;
    /**
     * mContext and myContext are both set in initViews, and initView reads them, so initViews must
     * run before initView.
     */
    private Context mContext;
    public Context myContext;
    private MainPresenter mainPresenter;
    /**
     * Indexed by tab index in showFragment, so it needs an entry for every tab that can be
     * selected.
     */
    private String[] pageUrl;
    /**
     * APK path kept from noticeInstallPath so that onActivityResult can install it after the user
     * grants the unknown-sources permission.
     */
    private String filePath = null;
    /**
     * Created on the first wechatLogin call and reused afterwards. onDestroy dismisses it if it is
     * still showing.
     */
    private UserSelectDialog userDialog = null;


    @Override
    public void initViews() {
        mainPresenter = new MainPresenter(this);
        mContext = this;
        myContext = this;
    }

    /**
     *  动态设置
     * @param icons 图标
     * @param title 选项卡标题
     * @param pageUrls 每个tab的url
     */
    public void initView(int[] icons,String[] title,String[] pageUrls){
        KLogUtil.e("home", new Gson().toJson(icons));
        KLogUtil.e("home", new Gson().toJson(title));
        KLogUtil.e("home", new Gson().toJson(pageUrls));
        KLogUtil.i("getApplicationId","getApplicationId"+ Util.getApplicationId(myContext));

        // The layout is inflated here, not in initViews, so the tab views exist only after the
        // subclass has called initView.
        setContentView(R.layout.activity_main_v2);

        mGroup = findViewById(R.id.ra_group);
        mR1 = findViewById(R.id.radio_1);
        mR2 = findViewById(R.id.radio_2);
        mR3 = findViewById(R.id.radio_3);
        mR4 = findViewById(R.id.radio_4);
        mR5 = findViewById(R.id.radio_5);

        // Indexes 0 to 4 of both title and icons are read even when the fifth tab ends up hidden,
        // so each array needs at least five entries. Each icon is set as the top drawable, above
        // its label.
        mR1.setText(title[0]);
        mR1.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,icons[0]), null, null);
        mR2.setText(title[1]);
        mR2.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,icons[1]), null, null);
        mR3.setText(title[2]);
        mR3.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,icons[2]), null, null);
        mR4.setText(title[3]);
        mR4.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,icons[3]), null, null);
        mR5.setText(title[4]);
        mR5.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,icons[4]), null, null);
        // The listener is attached after the buttons are set up, so only later checks (from
        // initListeners or showTab) trigger showFragment.
        mGroup.setOnCheckedChangeListener(this);

        pageUrl = pageUrls;

        // The fifth tab is visible only when the application id equals one of the four listed
        // buyer ids. Any other id, a null id or an empty id hides it.
        String packageName = Util.getApplicationId(myContext);
        if(packageName!=null&&!packageName.isEmpty()){

            switch (packageName){

                case "com.renvalia.appbuyer.dev":
                case "com.renvalia.appbuyer.sit":
                case "com.renvalia.appbuyer.uat":
                case "com.renvalia.appbuyer":
                    mR5.setVisibility(View.VISIBLE);
                    break;
                default:
                    mR5.setVisibility(View.GONE);
                    break;
            }

        }else{
            mR5.setVisibility(View.GONE);
        }

        //友盟已初始化
        SharedPreferencesUtils.setParam("umeng_init", true);

        //校验推送通知权限
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            if(!SharedPreferencesUtils.getPushOpen()){
                List<PermissionItem> permissions = new ArrayList<>();
                permissions.add(new PermissionItem(Manifest.permission.POST_NOTIFICATIONS, "消息通知", R.drawable.permission_ic_sms));
                HiPermission.create(BaseApplication.getMSApp().getContext())
                        .permissions(permissions)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onFinish() {
                                // onFinish and onDeny both store app_push_check as true, while
                                // onClose and onGuarantee leave it untouched.
                                SharedPreferencesUtils.setParam("app_push_check",true);
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                SharedPreferencesUtils.setParam("app_push_check",true);
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {

                            }
                        });
            }


        }

    }


    /**
     * 根据配置设置第五个tab的显示与隐藏
     *
     * @param icons 图标
     * @param title 选项卡标题
     * @param pageUrls 每个tab的url
     * @param isShowFifth 第五个显示隐藏
     */
    public void initView(int[] icons,String[] title,String[] pageUrls,boolean isShowFifth){
        KLogUtil.e("home", new Gson().toJson(icons));
        KLogUtil.e("home", new Gson().toJson(title));
        KLogUtil.e("home", new Gson().toJson(pageUrls));
        KLogUtil.i("getApplicationId","getApplicationId"+ Util.getApplicationId(myContext));

        setContentView(R.layout.activity_main_v2);

        mGroup = (RadioGroup) findViewById(R.id.ra_group);
        mR1 = (RadioButton)findViewById(R.id.radio_1);
        mR2 = (RadioButton)findViewById(R.id.radio_2);
        mR3 = (RadioButton)findViewById(R.id.radio_3);
        mR4 = (RadioButton)findViewById(R.id.radio_4);
        mR5 = (RadioButton)findViewById(R.id.radio_5);

        mR1.setText(title[0]);
        mR1.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,icons[0]), null, null);
        mR2.setText(title[1]);
        mR2.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,icons[1]), null, null);
        mR3.setText(title[2]);
        mR3.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,icons[2]), null, null);
        mR4.setText(title[3]);
        mR4.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,icons[3]), null, null);
        mR5.setText(title[4]);
        mR5.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,icons[4]), null, null);
        mGroup.setOnCheckedChangeListener(this);

        pageUrl = pageUrls;

        String packageName = Util.getApplicationId(myContext);
        if(packageName!=null&&!packageName.isEmpty()){

            switch (packageName){

                case "com.renvalia.appbuyer.dev":
                case "com.renvalia.appbuyer.sit":
                case "com.renvalia.appbuyer.uat":
                case "com.renvalia.appbuyer":
                    // For a listed buyer id the flag decides visibility: with isShowFifth false
                    // the tab is GONE. For any other id the tab stays hidden whatever the flag
                    // says.
                    mR5.setVisibility(isShowFifth?View.VISIBLE:View.GONE);
                    break;
                default:
                    mR5.setVisibility(View.GONE);
                    break;
            }

        }else{
            mR5.setVisibility(View.GONE);
        }

        //友盟已初始化
        SharedPreferencesUtils.setParam("umeng_init", true);

        //校验推送通知权限
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            if(!SharedPreferencesUtils.getPushOpen()){
                List<PermissionItem> permissions = new ArrayList<>();
                permissions.add(new PermissionItem(Manifest.permission.POST_NOTIFICATIONS, "消息通知", R.drawable.permission_ic_sms));
                HiPermission.create(BaseApplication.getMSApp().getContext())
                        .permissions(permissions)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onFinish() {
                                SharedPreferencesUtils.setParam("app_push_check",true);
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                SharedPreferencesUtils.setParam("app_push_check",true);
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {

                            }
                        });
            }


        }

    }

    /**
     * Null until the first showFragment call in this activity instance. Null tells showFragment to
     * hide every tagged fragment the FragmentManager may have restored.
     */
    private String curFragmentTag = null;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Maps each button id to a tab index from 0 to 4. Any other id does nothing.
        switch (checkedId){

            case R.id.radio_1:
                showFragment(0);
                break;
            case R.id.radio_2:
                showFragment(1);
                break;
            case R.id.radio_3:
                showFragment(2);
                break;
            case R.id.radio_4:
                showFragment(3);
                break;
            case R.id.radio_5:
                showFragment(4);
                break;
        }
    }

    @Override
    public void initListeners() {
        // Checking the first button fires onCheckedChanged, which shows tab 0. mR1 is bound only
        // in initView, so that must have run first.
        mR1.setChecked(true);
    }

    /**
     * 显示选项卡Fragment
     * @param index 选项卡下标
     */
    private void showFragment(int index){
        // A fresh transaction is started on each call and committed inside the switch below.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        //隐藏当前选项卡
        if(curFragmentTag!=null){
            // Hides the tab that was shown before, found by its tag.
            fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag(curFragmentTag));
        }else{
            // After the activity is recreated, curFragmentTag is null but fragments with these
            // tags may have been restored. Hiding all five stops them from overlapping the chosen
            // tab.
            for(int i=0;i<5;i++){
                Fragment restored = getSupportFragmentManager().findFragmentByTag("main_fragment_"+i);
                if(restored!=null) fragmentTransaction.hide(restored);
            }
        }
        // The tag has the form main_fragment_<index>; for example, index 2 gives main_fragment_2.
        // fragmentHasPage maps this tag back to an index.
        curFragmentTag = "main_fragment_"+index;
        Log.e("current_tag",curFragmentTag+","+index);

        //显示所需选项卡
        switch (index){

            // Every case follows the same order. It reuses the cached field, then falls back to a
            // fragment restored under the tag, and only when both are null creates one with
            // pageUrl[index] and adds it to main_frameLayout under the tag. Otherwise it just
            // shows the fragment.
            case 0:
                if(oneFragment==null) oneFragment = (CommonFragment) getSupportFragmentManager().findFragmentByTag(curFragmentTag);
                if(oneFragment==null){
                    oneFragment = CommonFragment.newInstance(index, pageUrl[index]);
                    fragmentTransaction.add(R.id.main_frameLayout,oneFragment,curFragmentTag).commit();
                }else{
                    fragmentTransaction.show(oneFragment).commit();
                }
                break;

            case 1:
                if(twoFragment==null) twoFragment = (CommonFragment) getSupportFragmentManager().findFragmentByTag(curFragmentTag);
                if(twoFragment==null){
                    twoFragment = CommonFragment.newInstance(index, pageUrl[index]);
                    fragmentTransaction.add(R.id.main_frameLayout,twoFragment,curFragmentTag).commit();
                }else{
                    fragmentTransaction.show(twoFragment).commit();
                }
                break;

            case 2:
                if(threeFragment==null) threeFragment = (CommonFragment) getSupportFragmentManager().findFragmentByTag(curFragmentTag);
                if(threeFragment==null){
                    threeFragment = CommonFragment.newInstance(index, pageUrl[index]);
                    fragmentTransaction.add(R.id.main_frameLayout,threeFragment,curFragmentTag).commit();
                }else{
                    fragmentTransaction.show(threeFragment).commit();
                }
                break;

            case 3:
                if(fourthFragment==null) fourthFragment = (CommonFragment) getSupportFragmentManager().findFragmentByTag(curFragmentTag);
                if(fourthFragment==null){
                    fourthFragment = CommonFragment.newInstance(index, pageUrl[index]);
                    fragmentTransaction.add(R.id.main_frameLayout,fourthFragment,curFragmentTag).commit();
                }else{
                    fragmentTransaction.show(fourthFragment).commit();
                }
                break;
            case 4:
                if(fiveFragment==null) fiveFragment = (CommonFragment) getSupportFragmentManager().findFragmentByTag(curFragmentTag);
                if(fiveFragment==null){
                    fiveFragment = CommonFragment.newInstance(index, pageUrl[index]);
                    fragmentTransaction.add(R.id.main_frameLayout,fiveFragment,curFragmentTag).commit();
                }else{
                    fragmentTransaction.show(fiveFragment).commit();
                }
                break;
        }
        KLogUtil.e("current tag",curFragmentTag+","+index);

    }

    @Override
    public void hiddenTab() {
        super.hiddenTab();
        if(mGroup!=null){
            mGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 显示导航栏
     */
    @Override
    public void showTab(String data) {

        // data is JSON with an index field. optInt returns 0 when the key is missing or not a
        // number, so such data selects the first tab, and -1 skips selection.
        if(!TextUtils.isEmpty(data)){

            try {
                JSONObject jsonObject = new JSONObject(data);
                int index = jsonObject.optInt("index");
                if(index!=-1){
                    // Checking a button fires onCheckedChanged and then showFragment. An index
                    // outside 0 to 4 checks nothing but still posts the refresh event. For
                    // example, {"index":2} checks mR3, shows tab 2 and posts type_refreshtab with
                    // "2".
                    switch (index){
                        case 0:
                            mR1.setChecked(true);
                            break;
                        case 1:
                            mR2.setChecked(true);
                            break;
                        case 2:
                            mR3.setChecked(true);
                            break;
                        case 3:
                            mR4.setChecked(true);
                            break;
                        case 4:
                            mR5.setChecked(true);
                            break;

                    }
                    //刷新tab状态
                    EventBus.getDefault().post(new MessageEvent("type_refreshtab",String.valueOf(index)));
                }

            } catch (JSONException e) {
                // Malformed JSON only logs the error. No tab changes, but the bar below is still
                // made visible.
                e.printStackTrace();
            }

        }
        // The bar is shown whether data was empty, valid or malformed.
        if(mGroup!=null){
            mGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     *  当前fragment返回页面
     * @return 当前fragment是否处理了返回
     */
    public boolean fragmentHasPage(){
        //导航栏隐藏时由当前fragment处理返回
        if(mGroup.getVisibility()==View.GONE){

            // Works out the tab index from curFragmentTag. A tag that matches no case leaves index
            // at -1, so handled stays false and the back key falls through to appExitMain.
            boolean handled = false;
            int index = -1;
            switch (curFragmentTag){
                case "main_fragment_0":
                    index =0;
                    break;
                case "main_fragment_1":
                    index =1;
                    break;
                case "main_fragment_2":
                    index =2;
                    break;
                case "main_fragment_3":
                    index =3;
                    break;
                case "main_fragment_4":
                    index =4;
                    break;
                default:
                    index = -1;
                    break;
            }

            // Calls onBack on the cached fragment for that index. A true result means the fragment
            // consumed the back press.
            if(index==0){
                handled = oneFragment.onBack();
            }else if(index==1){
                handled = twoFragment.onBack();
            }else if(index==2){
                handled = threeFragment.onBack();
            }else if(index==3){
                handled = fourthFragment.onBack();
            }else if(index==4){
                handled = fiveFragment.onBack();
            }

            return handled;

        }else{
            // While the bar is visible, the back key is never passed to a fragment.
            return false;
        }

    }

    public void showBottomTab(){
        // The null check covers calls made before initView has bound mGroup, such as from
        // onRestoreInstanceState or a type_show_tabbar event.
        if(mGroup!=null){
            mGroup.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onSuccess(String what) {
        // Works in two steps: it turns the result key into a code and then acts on that code. An
        // unknown key stays -1 and does nothing.
        int msgWhat = -1;
        switch (what){
            case "check_version":
                msgWhat = 0;
                break;
            case "login_sms":
                msgWhat = 1;
                break;
            case "login_pwd":
                msgWhat = 2;
                break;
            case "login_wechat":
                msgWhat = 3;
                break;
            case "user_role":
                //返回驾驶员信息
                msgWhat = 4;
                break;
            case "wechatBankCode":
                msgWhat = 5;
                break;
        }

        switch (msgWhat){
            case 0:
                //显示更新弹窗
                String data = (String) SharedPreferencesUtils.getParam("version_key","");
                if(!TextUtils.isEmpty(data)){
                   versionDialog = new UpdateAppVersionDialog(mContext,data,this);
                   versionDialog.show();
                }
                break;
            case 1:
            case 2:
            case 3:
                // Every successful login (SMS, password or WeChat) refreshes the device token and
                // posts type_token_valid. This activity subscribes to that event too, so while it
                // is registered its handler calls updateDevToken a second time.
                mainPresenter.updateDevToken();
                EventBus.getDefault().post(new MessageEvent("type_token_valid", null));
                break;
            case 4:
                // Opens the driver main screen and closes this activity.
                startActivity(DriverMainActivity.class);
                finish();
                break;
            case 5:
                //初始化wechatbank页面
                new WechatBankInit(this, MainPresenter.wechatBankKey, MainPresenter.wechatBankUrl);
                break;
        }
    }

    @Override
    public void onError(String code, String type,String msg) {
        // On token_update the user is removed, a toast is shown and login opens. Union and buyer
        // apps keep this activity on the back stack, while other apps finish it. Any other type
        // only shows the code as a toast.
        if(type!=null&&type.equals("token_update")){
            //登录失效，提示重新登录，跳转登录页面
            UserManager.getInstance().removeUser();
            showToast(R.string.login_out_by_other);
            if(Constants.isUnionApp()||Constants.isBuyerApp()){
                startActivity(LoginActivity.class);
            }else{
                startActivity(LoginActivity.class);
                finish();
            }
        }else{
            showToast(""+code);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(NoticeWxEvent event){
        // In debug builds a confirmation dialog (showReturn) appears before the code goes to the
        // presenter. Otherwise the code is sent at once. Other states are ignored.
        String wxState = event.getState();
        switch (wxState){
            case "wechat_login_main":
                if(Constants.APP_DEBUG){
                    showReturn(event.getCode(),"wechat_login_main");
                }else{
                    mainPresenter.loginToWechat(event.getCode());
                }
                break;
            case "wechat_bind":
                if(Constants.APP_DEBUG){
                    showReturn(event.getCode(),"wechat_bind");
                }else {
                    mainPresenter.bindWechat(event.getCode());
                }
                break;
            default:
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(MessageEvent event){
        // Runs on the main thread while the activity is registered, which lasts from onStart until
        // onDestroy. Only type_start_location passes event.data on. Unknown types are ignored.
        String type = event.type;
        switch (type){

            case "type_token_valid":
                mainPresenter.updateDevToken();
                break;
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
            case "type_show_tabbar":
                showBottomTab();
                break;
            //隐藏导航栏
            case "type_hidden_tabbar":
                hiddenTab();
                break;
        }

    }


    @Override
    public void initData() {

        // The version check runs on every call, but the device token is updated only when a user
        // is logged in.
        mainPresenter.checkVersion();
        if(!UserManager.getInstance().userLogin()){
            return;
        }
        mainPresenter.updateDevToken();
    }

    /**
     * The dialog cannot be cancelled. Its only button opens the unknown-sources settings for this
     * package with request code 1001, which onActivityResult checks for.
     */
    private void showInstallPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 1001);
                dialog.cancel();
            }
        }).show();
    }

    @Override
    public void noticeInstallPath(String path) {
        this.filePath = path;

        // From Android 8.0 (API 26) an app needs per-app permission to install packages, so the
        // install waits for the settings dialog until that permission is granted. Earlier versions
        // install right away.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){

            boolean canInstall = mContext.getPackageManager().canRequestPackageInstalls();
            if(!canInstall){
                showInstallPermissionDialog();
            }else{
                Util.installApk(mContext,path);
            }
        }else{
            Util.installApk(mContext,path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 is handled, so results for any other request are ignored here.
        if(requestCode==1001){
            // Without the permission granted the dialog is shown again. The install only proceeds after the
            // user grants access in settings.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O && mContext.getPackageManager().canRequestPackageInstalls()){
                // An empty or missing filePath means nothing gets installed, even after the
                // permission is granted.
                if(!TextUtils.isEmpty(filePath)){
                    Util.installApk(mContext,filePath);
                }
            }else{
                showInstallPermissionDialog();
            }
        }
    }

    public void userLoginOut(){

        // Login opens first. Buyer apps keep this activity, while other apps finish it before the
        // application-level logout runs.
        startActivity(LoginActivity.class);
        if(!Constants.isBuyerApp()){
            finish();
        }
        BaseApplication.getMSApp().userLoginOut();
    }


    /**
     * 微信登录后返回用户信息列表
     * @param entities 用户列表
     */
    @Override
    public void wechatLogin(List<UserEntity> entities) {

        // A null or empty list shows no dialog.
        if(entities==null||entities.isEmpty()){
            return;
        }

        // The dialog is built once with onDetail as its click callback. Later calls only swap its
        // data before showing it again.
        if(userDialog==null){
            userDialog = new UserSelectDialog(this,entities,this::onDetail);
        }else{
            userDialog.setData(entities);
        }
        userDialog.show();
    }

    @Override
    public void onDetail(UserEntity entity) {

        // The picker is dismissed before logging in. The entity's login type picks the presenter
        // call, and any other type does nothing.
        if(userDialog!=null&&userDialog.isShowing()){
            userDialog.dismiss();
        }
        switch (entity.getLoginType()){
            //用户账号登录   验证码
            case "login_sms":
                mainPresenter.chooseUserLogin(entity);
                break;
            //微信登录
            case "login_wechat":
                mainPresenter.chooseWxUserLogin(entity);
                break;
        }
    }


    /**
     * Debug-only confirmation. Confirming sends the code to login or bind depending on wxType,
     * while cancelling drops the code.
     */
    private void showReturn(String code,String wxType){

        new AlertDialog.Builder(this)
                .setTitle(R.string.tip_test)
                .setMessage(R.string.tip_to_guest)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(wxType.equals("wechat_login_main")){
                            mainPresenter.loginToWechat(code);
                        }else{
                            mainPresenter.bindWechat(code);
                        }
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .show();
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so the check stops a second
        // registration. Unregistering happens only in onDestroy, so events are still received
        // while the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {

        // Unregisters first so that no event handler runs while the dialogs are being dismissed
        // and the activity is torn down.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        if(versionDialog!=null&&versionDialog.isShowing()){
            versionDialog.dismiss();
        }

        if(userDialog!=null&&userDialog.isShowing()){
            userDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 返回键交给当前fragment或退出处理，音量加键在开发环境打开地址切换弹窗
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes first to the current fragment and, if not consumed, to appExitMain.
        if(keyCode==KeyEvent.KEYCODE_BACK){

            boolean handled = fragmentHasPage();
            if(handled){
                return true;
            }else{
                return appExitMain(keyCode);
            }
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            // The volume-up key is consumed in every build, so it never reaches the default
            // handling. The address-switch dialog opens only when isDevEnv is true.
            if(Constants.isDevEnv()){
                new UpdateUrlDialog(mContext).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore the bar is always made visible, even if it was hidden before the
        // activity was recreated.
        showBottomTab();
    }
}
