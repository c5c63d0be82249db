/*
 * Hosts one web page in a bridge WebView for a tab of the main screen. The tab is identified by an
 * index and a relative path that newInstance stores in the arguments and createRootView reads
 * back. The page is fully loaded once in initData. After that, EventBus messages (logout, login,
 * tab changes, token, location) either reload the URL with fresh cookies or only ask the page's
 * script to refresh through the "triggerRefresh" handler. The fragment registers with EventBus in
 * onStart and drops that registration and the presenter's bridge handlers in onDestroy.
 */
package com.renvalia.app.viewpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseFragment;
import com.renvalia.app.base.MessageEvent;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.jsbridge.BridgeWebChromeClient;
import com.renvalia.app.jsbridge.BridgeWebView;
import com.renvalia.app.jsbridge.DefaultHandler;
import com.renvalia.app.jsbridge.WBH5FaceVerifySDK;
import com.renvalia.app.manager.UserManager;
import com.renvalia.app.presenter.MainPresenter;
import com.renvalia.app.util.KLogUtil;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.app.util.ToastUtil;
import com.renvalia.app.viewpage.union.BaseMainV2Activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommonFragment extends BaseFragment {
    /**
     * Bundle keys shared by newInstance, which writes them, and createRootView, which reads them;
     * renaming one side leaves mIndex at 0 and mUrl null.
     */
    private static final String ARG = "arg";
    private static final String ARG2 = "url";
    private BridgeWebView bridgeWebview;
    /**
     * Tab position, -1 until createRootView reads the arguments; it is compared with the index
     * carried by refreshWebView and by tab events, and index 3 gets a script refresh after every
     * page finish in the buyer build.
     */
    private int mIndex = -1;
    /**
     * Relative page path appended to UrlConstants.HOST_WEB and also stored in the "home" cookie.
     */
    private String mUrl;
    /**
     * 处理js回调
     */
    private BridgeWebChromeClient bridgeWebChromeClient;
    private MainPresenter mainPresenter;

    public static CommonFragment newInstance(int index, String url) {
        CommonFragment fragment = new CommonFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG, index);
        bundle.putString(ARG2, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a BaseMainV2Activity, or this cast throws ClassCastException.
        mainPresenter = new MainPresenter((BaseMainV2Activity) getActivity());
        View rootView = inflater.inflate(R.layout.fragment_common, container, false);
        // Requires the fragment to have been built through newInstance, since getArguments() is
        // otherwise null.
        mIndex = getArguments().getInt(ARG);
        mUrl = getArguments().getString(ARG2);
        return rootView;
    }

    @Override
    public void initViews() {
        bridgeWebview = (BridgeWebView) rootView.findViewById(R.id.webView);
        bridgeWebview.setDefaultHandler(new DefaultHandler());
        // The chrome client receives the activity results forwarded from onActivityResult below.
        bridgeWebChromeClient = new BridgeWebChromeClient(this);
        bridgeWebview.setWebChromeClient(bridgeWebChromeClient);
        bridgeWebview.setOnPageFinishListener(new BridgeWebView.OnPageFinishListener() {
            @Override
            public void onPageFinish(String url, String title) {
                if (Constants.isBuyerApp()) {
                    if (mIndex == 3) {
                        refreshPage();
                    }
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        KLogUtil.e("on hide",hidden+" - "+ mUrl);
        // Showing a hidden tab only asks the loaded page to refresh; it does not reload the URL.
        if (!hidden) {
            refreshPage();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Builds the query for driver builds, e.g. logged in with a valid token and role r gives
     * "?phone=<mobile>&token=<token>&role=r". It returns "" when logged out or when the token has
     * expired. On expiry in seller or carrier builds, or in the union build switched to those, it
     * shows a toast, resets the switch type to "buyer" (union) or "", opens LoginActivity and
     * finishes the activity.
     */
    public String getParam() {
        String home = "";
        if (UserManager.getInstance().userLogin()) {
            if (UserManager.getInstance().validTokenTime()) {
                String role = SharedPreferencesUtils.getUserRole();

                // getParam is only called from loadWeb in driver builds, so a non-empty role there
                // always gains the "&role=" prefix.
                if (!role.isEmpty() && Constants.isDriverApp()) { // 司机APP才需要
                    role = "&role=" + role;
                }
                home = "?phone=" + UserManager.getInstance().getCurrentUser().getMobile() + "&token=" + UserManager.getInstance().getToken() + role;
            } else {
                String role = SharedPreferencesUtils.getAppSwitchType();
                if ((Constants.isUnionApp()&&role.equals("seller")) || Constants.isSellerApp()||(Constants.isUnionApp()&&role.equals("carrier"))||Constants.isCarrierApp()) {
                    //登录已过期，需要重新登录
                    ToastUtil.makeText(R.string.account_login_out);
                    SharedPreferencesUtils.saveSwitchApp(Constants.isUnionApp()?"buyer":"");
                    startActivity(LoginActivity.class);
                    getActivity().finish();
                }
            }
        }
        return home;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops repeated onStart calls from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering happens only here, so a stopped but not destroyed fragment still receives
        // events.
        mainPresenter.unregistBridgeHandler(bridgeWebview);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void initListeners() {
        mainPresenter.registBridgeHandler(bridgeWebview, (BaseMainV2Activity) getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The face verification SDK gets the result first; only requests it does not claim reach
        // the chrome client.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
            return;
        }
        bridgeWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onError(String msg, String action, String data) {
        super.onError(msg, action, data);
        // Only "background_login" errors are shown to the user here; others are left to the base
        // class.
        if ("background_login".equals(action)) {
            showToast(msg);
        }
    }

    /**
     * Both modes write cookies first; isFresh true reloads the full URL, false keeps the current
     * page and only triggers a script refresh, so the page must read the new cookies itself.
     */
    private void loadWeb(Boolean isFresh) {
        // Only driver builds put phone and token in the query; other builds pass login state
        // through cookies alone.
        String url = UrlConstants.HOST_WEB + mUrl + (Constants.isDriverApp()?getParam(): "");
        boolean isLogin = UserManager.getInstance().userLogin();
        if (isLogin) {
            syncCookie(url, "x-auth-token=" + UserManager.getInstance().getToken());
            syncCookie(url, "needLogin=" + false);
            syncCookie(url, "home=" + mUrl);
        } else {
            // Logged-out non-buyer builds wipe every cookie and set needLogin=true, while the
            // buyer build keeps existing cookies.
            if (!Constants.isBuyerApp()) {//买家app不清除此数据
                CookieManager.getInstance().removeAllCookie();
                syncCookie(url, "needLogin=" + true);
            }
        }
        KLogUtil.e("user is login",""+isLogin);

        if (isFresh) {
            // log without the query, it may carry the phone number and token
            KLogUtil.e("reload url",""+UrlConstants.HOST_WEB + mUrl);
            bridgeWebview.loadUrl(url);
        } else {
            syncCookie(url, "home=" + mUrl);
            refreshPage();
        }
    }


    private void refreshPage() {
        boolean isLogin = UserManager.getInstance().userLogin();
        // Sends "true" or "false" as the login state; the null callback means no reply is awaited.
        bridgeWebview.callHandler("triggerRefresh", isLogin + "", null);
        KLogUtil.e("trigger refresh", "-home-" +mUrl+",index- "+ mIndex);
    }

    @Override
    public void initData() {
        // Face verification settings are applied before the first load so the page loads with
        // them.
        if (Constants.isBuyerApp()) { //启用h5人脸识别
            WBH5FaceVerifySDK.getInstance().setWebViewSettings(bridgeWebview,getContext());
        }
        loadWeb(true);

        bridgeWebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to another app through ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if no app handles the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    public void syncCookie(String url, String msg) {
        CookieManager mCookieManager = CookieManager.getInstance();
        // Each call writes one "name=value" cookie for the URL's domain.
        mCookieManager.setAcceptCookie(true);
        mCookieManager.setCookie(url, msg);
    }

    public void refreshWebView(int index) {
        // Only the fragment whose index matches refreshes, so callers can address one tab among
        // several.
        if (index == mIndex) {
            refreshPage();
        }
    }

    /**
     * MAIN thread mode keeps every WebView call below on the main thread, as WebView requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        KLogUtil.e("event", "------" + messageEvent.type + "," + messageEvent.data);
        switch (messageEvent.type) {
            case "type_user_login_out":
                // Other builds ignore logout here; flush persists the cookie removal before the
                // bare URL, without query, is reloaded.
                if (Constants.isUnionApp()||Constants.isBuyerApp()) {
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                    String url = UrlConstants.HOST_WEB + mUrl;
                    bridgeWebview.loadUrl(url);
                }
                break;
            case "type_user_login_in":
                // In a buyer context login refreshes in place; all other builds reload the full
                // URL.
                if ((Constants.isUnionApp()&&SharedPreferencesUtils.getAppSwitchType().equals("buyer"))||Constants.isBuyerApp()) {
                    loadWeb(false);
                } else {
                    loadWeb(true);
                }
                break;
            case "type_refreshtab":
                try {
                    // Non-numeric data, e.g. "abc", throws NumberFormatException and the catch
                    // makes every registered fragment do a full reload.
                    int index = Integer.parseInt(messageEvent.data);
                    if (index == mIndex) {
                        loadWeb(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadWeb(true);
                }
                break;
            case "type_tab_changed":
                // Unlike type_refreshtab there is no catch here, so the data must be a numeric
                // index.
                int index = Integer.parseInt(messageEvent.data);
                if (index == mIndex) {
                    loadWeb(false);
                }
                break;
            case "type_token_valid":
                loadWeb(false);
                break;
            case "type_user_switch_success":
                loadWeb(true);
                break;
            case "type_choose_location":
                bridgeWebview.callHandler("mapAddressSure", messageEvent.data, null);
                break;
            case "type_location"://定位
                bridgeWebview.callHandler("setLocation", messageEvent.data, null);
                // The location goes both to the page and to the presenter.
                mainPresenter.callBackLocation(messageEvent.data);
                break;
            case "type_souxin_callback"://搜信登录后回调
                mainPresenter.callBackLocation(messageEvent.data);
                break;
        }
    }

    /**
     * Returns true when the WebView consumed the back press; false, including before initViews,
     * leaves it to the caller.
     */
    public boolean onBack() {
        if (bridgeWebview != null && bridgeWebview.canGoBack()) {
            bridgeWebview.goBack();
            return true;
        } else {
            return false;
        }
    }
}
