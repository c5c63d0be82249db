/*
 * Provides the shared base for the app's screens, with each subclass filling in the init hooks
 * that onCreate calls in a fixed order before the instance joins a static list of live activities.
 * onDestroy detaches the presenter and drops the instance from that list, and finishAll uses the
 * list to close every screen. Toasts, progress dialogs and the soft keyboard go through a
 * PresenterHelper built in onCreate. The class also offers Intent-based navigation, once-only and
 * repeating location clients, a network check and a double-press back exit. A payment flow is
 * launched from JSON, and its outcome comes back through onActivityResult and is posted on
 * EventBus.
 */
package com.renvalia.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renvalia.app.R;
import com.renvalia.app.jsbridge.WBH5FaceVerifySDK;
import com.renvalia.app.thirdpart.MapLocationClient;
import com.renvalia.app.util.KLogUtil;
import com.renvalia.app.util.ToastUtil;
import com.renvalia.app.util.Util;
import com.renvalia.app.viewpage.union.BuyerMainActivity;
import com.renvalia.app.viewpage.union.CarrierMainActivity;
import com.renvalia.app.viewpage.union.DriverMainActivity;
import com.renvalia.app.viewpage.union.SellerMainActivity;
import com.renvalia.app.widget.CenterTitleToolbar;
import com.pingan.bank.libs.fundverify.FundVerifyBack;
import com.pingan.bank.libs.fundverify.PAFundVerify;

import java.util.HashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements CreateInit, PublishActivityCallBack, IMvpView {

    public static Handler alipay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * Built in onCreate, so every toast, dialog and keyboard method below must be called after
     * onCreate has begun.
     */
    private PresenterHelper presentationLayerFuncHelper;
    /**
     * 存放Activity.
     */
    public static LinkedList<Activity> activities = new LinkedList();

    public Context context;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; starting at 0 makes
     * the first press always show it.
     */
    private long mExitTime = 0;
    private MapLocationClient onceLocationClient; // 一次定位
    private MapLocationClient intervalLocationClient; //定时定位
    private InputMethodManager mInputMethodManager;

    /**
     * Set true in onResume and false only in onDestroy, so it stays true while the activity is
     * paused or stopped.
     */
    private boolean canUpdateUI;
    /**
     * Assigned by subclasses; onDestroy detaches it only when it is non-null.
     */
    protected BasePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks run, so subclass initViews and initData can already use context.
        context=this;
        presentationLayerFuncHelper = new PresenterHelper(this);
        initViews();
        // Runs after initViews, so the toolbar is found only if a view with R.id.toolbar is in the
        // hierarchy by then.
        initToolBar(this);
        initListeners();
        initData();
        // Registered last, so an exception in any hook leaves this instance out of the list.
        activities.add(this);
    }


    /**
     * 开启一次定位
     */
    public void startOnceLocation() {
        // Created on the first call and reused afterwards; each call only restarts location on the
        // same client.
        if (onceLocationClient == null)
            onceLocationClient = new MapLocationClient(this);
        onceLocationClient.startLocation();
    }

    /**
     * 开启间隔时间定位
     */
    public void startIntervalLocation(String time) {
        // Non-numeric text makes parseInt throw NumberFormatException before any running client is
        // touched.
        int t = Integer.parseInt(time);
        // The first call constructs the client with interval t, which starts it. Later calls stop
        // the existing client and start a new one with the new interval.
        if (intervalLocationClient != null) {
            intervalLocationClient.stopLocation();
        }
        intervalLocationClient = new MapLocationClient(this, t);
    }

    /**
     * 关闭一次定位
     */
    public void stopOnceLocation() {
        if (onceLocationClient != null) {
            // The client is kept after stopping, so a later startOnceLocation reuses it.
            onceLocationClient.stopLocation();
        }
    }

    /**
     * 关闭间隔时间定位
     */
    public void stopIntervalLocation() {
        if (intervalLocationClient != null)
            intervalLocationClient.stopLocation();
    }


    public void initToolBar(final Activity activity){
        CenterTitleToolbar toolbar = (CenterTitleToolbar) findViewById(R.id.toolbar);
        // Layouts without this toolbar get no support action bar and no navigation handler.
        if (toolbar==null)return;
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Finishes the activity passed in, which need not be the one whose toolbar was
              // clicked.
              activity.finish();
            }
        });
    }


    /**
     * 打开联盟
     *
     * @param unionType 联盟类型
     */
    public void openUnion(String unionType) {
        // A switch on a String throws NullPointerException for null, and any value outside the
        // four cases opens nothing.
        switch (unionType) {
            case "buyer": //买方
                startActivity(BuyerMainActivity.class);
                break;
            case "seller": //卖方
                startActivity(SellerMainActivity.class);
                break;
            case "carrier": //承运人
                startActivity(CarrierMainActivity.class);
                break;
            case "driver": //司机
                startActivity(DriverMainActivity.class);
                break;
        }

    }


    @Override
    public void onError(String msg, String errorCode, String orginResult) {
        // The dialog is hidden first so the message is not left behind it; errorCode and
        // orginResult are not used here, so subclasses that need them must override.
        hideProgressDialog();
        showToast(msg);
    }

    @Override
    public void onException(Throwable e) {
        hideProgressDialog();
        showToast(getString(R.string.toast_net_error));
    }

    /**
     * Left empty so each subclass handles its own results.
     */
    @Override
    public void onSuccess(String result) {

    }

    @Override
    protected void onResume() {
        canUpdateUI = true;
        super.onResume();
    }

    public void startActivity(Class<?> cls, int flag, Bundle extras) {
        Intent mIntent = new Intent(this, cls);
        // setFlags replaces all flags on the Intent instead of adding to them.
        mIntent.setFlags(flag);
        if (extras != null)
            mIntent.putExtras(extras);
        startActivity(mIntent);
    }

    public void startActivity(Class<?> cls) {
        this.startActivity(cls, null);
    }

    @Override
    public void startActivity(Class<?> cls, Bundle extras) {
        Intent mIntent = new Intent(this, cls);
        if (extras != null)
            mIntent.putExtras(extras);
        startActivity(mIntent);
    }

    @Override
    public void openActivityForResult(Class<?> cls, int requestCode, Bundle extras) {
        Intent mIntent = new Intent(this, cls);
        if (extras != null)
            mIntent.putExtras(extras);
        // The requestCode given here is the one that comes back in onActivityResult.
        startActivityForResult(mIntent, requestCode);
    }

    /**
     * 苏信支付.
     */
    public void openSouXinPay(String result) {
        // Every field starts empty, so a missing key (optString returns "") or text that is not a
        // JSON object still reaches the map as "".
        String bookOrderId = "";
        String P2PCode = "";
        String thirdCustId = "";
        String custAccId = "";
        String mobile = "";
        String userName = "";
        try {
            JSONObject object = new JSONObject(result);
            bookOrderId = object.optString("orderid");
            P2PCode = object.optString("P2PCode");
            thirdCustId = object.optString("thirdCustId");
            custAccId = object.optString("custAccId");
            mobile = object.optString("mobile");
            userName = object.optString("orig");
            object.optString("notifyUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("orderid", bookOrderId);
        map.put("P2PCode", P2PCode);
        map.put("thirdCustId", thirdCustId);
        map.put("custAccId", custAccId);
        map.put("mobile", mobile);
        map.put("orig", userName);

        // The app id comes through the static application object, which BaseApplication sets in
        // its onCreate; the callbacks below only write log lines.
        PAFundVerify paFundVerify = new PAFundVerify(this,
                BaseApplication.application.getString(R.string.pingan_app_id), true);
        paFundVerify.start(new FundVerifyBack() {

            @Override
            public void startCheck() {
                KLogUtil.d("Test", "startCheck");
            }

            @Override
            public void processCheck() {
                KLogUtil.d("Test", "processCheck");
            }

            @Override
            public void finishCheck() {
                KLogUtil.d("Test", "finishCheck");
            }

            @Override
            public void failedCheck(String orderId) {
                KLogUtil.d("Test", "failedCheck->" + orderId);
            }
        }, map, 769);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A web page's face video (recorded for the page by WBH5FaceVerifySDK) returns here.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, intent)) {
            // super still runs before returning, so the base handling is not skipped for this
            // result.
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        // Under this request code, result codes other than the two below produce no toast or
        // event.
        if (requestCode == 256) {
            if (resultCode == 4101) {
                String payResultBack = intent
                        .getStringExtra("pay_result_data_back");
                //支付成功
                EventBus.getDefault().post(new MessageEvent("type_souxin_callback", payResultBack));
                ToastUtil.makeText("支付成功");
            } else if (resultCode == 4097) {
                //支付失败
                ToastUtil.makeText("支付失败");
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void setResultOk(Bundle bundle) {
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(Activity.RESULT_OK, data);
        // Finishing right after setResult sends RESULT_OK with the bundle's extras to the caller.
        finish();
    }

    public void showToast(int resId) {
        presentationLayerFuncHelper.showToast(resId);
    }

    public void showToast(String msg) {
        presentationLayerFuncHelper.showToast(msg);
    }

    public void showProgressDialog(int resId) {
        // This shorthand makes the dialog both cancelable and dismissable by a touch outside it.
        showProgressDialog(resId, true, true);
    }

    public void showProgressDialog(int resId, boolean cancelable, boolean isTouchOutsideDismiss) {
        presentationLayerFuncHelper.showProgressDialog(resId, cancelable, isTouchOutsideDismiss);
    }

    public void hideProgressDialog() {
        presentationLayerFuncHelper.hideProgressDialog();
    }

    public void showSoftKeyboard(View view) {
        presentationLayerFuncHelper.showSoftKeyboard(view);
    }

    public void hideSoftKeyboard() {
        presentationLayerFuncHelper.hideSoftKeyboard(this);
    }

    /**
     * Empty hooks that subclasses with tabs override.
     */
    public void hiddenTab() {

    }

    public void showTab(String actionName) {

    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // The presenter is detached before the instance leaves the list and before
            // super.onDestroy.
            presenter.detachView(this);
        }
        canUpdateUI = false;
        activities.remove(this);
        super.onDestroy();
    }

    public void finishAll() {
        // finish only schedules destruction, so onDestroy's activities.remove runs after this loop
        // and not during it; activities already finishing are skipped, and this instance is
        // included.
        for (Activity activity : activities) {
            if (!activity.isFinishing())
                activity.finish();
        }
        // Afterwards the static list is empty and can still be used.
        activities.clear();
    }

    protected boolean canUpdateUI() {
        return canUpdateUI;
    }

    @Override
    public boolean appExitMain(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: mExitTime 0 and a press at 10000 gives 10000 > 2000, so the prompt shows
            // and mExitTime becomes 10000; a press at 11500 gives 1500, so every activity closes
            // and the process exits; a press at 12500 would prompt again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finishAll();
                System.exit(0);
            }
            // Returning true marks the back key as handled, while other keys return false for
            // normal handling.
            return true;
        }
        return false;
    }

    /**
     * 判断网络
     *
     * @return 网络是否可用
     */
    public boolean checkNetConnected(boolean isShowMessage) {
        // Uses the context field set in onCreate, and the toast appears only when isShowMessage is
        // true.
        if (!Util.isOpenNetwork(context)) {
            if (isShowMessage)
                Toast.makeText(context, getString(R.string.network_disable), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
