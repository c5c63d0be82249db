package com.webank.cfasdk.components;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.webank.cfasdk.jssdk.MethodCall;
import com.webank.cfasdk.jssdk.WebViewMethodService;
import com.webank.cfasdk.jssdk.model.JsSdkResponse;
import com.webank.cfasdk.protect.MainThreadRunner;
import com.webank.cfasdk.utils.LogUtil;

/**
 * The SDK's web view. Pages reach the JS SDK through the object {@value #JS_OBJECT}:
 * {@code callNative(methodCallJson)} with {@code {method, id, data, sdkVersion}}, answered by
 * {@code window.}{@value #JS_CALLBACK}{@code (id, {code, result})}, and
 * {@code getSupportMethodList()}. Runs the injected script after each page load.
 */
public class CfaWebView extends WebView {
    public static final String JS_OBJECT = "WebankCfaJsBridge";
    public static final String JS_CALLBACK = "onCfaNativeResponse";

    private WebViewCallback callback;
    private String injectedJS;
    private String origin;

    public interface WebViewCallback {
        void onCfaLogin();

        void onTitleChanged(String title);

        void onMenuToggled(boolean show);
    }

    public CfaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (callback != null) {
                    callback.onTitleChanged(title);
                }
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (injectedJS != null) {
                    evaluateJavascript(injectedJS, null);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // the close button is offered once there is a page to go back to
                if (callback != null) {
                    callback.onMenuToggled(canGoBack());
                }
            }
        });
        addJavascriptInterface(new Bridge(), JS_OBJECT);
    }

    public void setOnWebViewCustomCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public void setInjectedJS(String js) {
        this.injectedJS = js;
    }

    /** The bridge answers pages of the origin loaded here, not pages that a link led to. */
    @Override
    public void loadUrl(String url) {
        origin = originOf(url);
        super.loadUrl(url);
    }

    private static String originOf(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    /** Back walks the page history, then closes the page. */
    public void handleBack() {
        if (canGoBack()) {
            goBack();
        } else {
            activity().finish();
        }
    }

    private FragmentActivity activity() {
        Context context = getContext();
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }

    private void reply(MethodCall call, JsSdkResponse<?> response) {
        MainThreadRunner.getInstance().runOnMainThread(() -> {
            Gson gson = new Gson();
            evaluateJavascript("window." + JS_CALLBACK + "(" + gson.toJson(call.getId()) + "," + gson.toJson(response) + ")", null);
            if ("cfaSDKLogin".equals(call.getMethod()) && JsSdkResponse.SUCCESS.equals(response.getCode()) && callback != null) {
                callback.onCfaLogin();
            }
        });
    }

    /** Called on the page's JS thread; the methods run on the main thread. */
    private final class Bridge {
        @JavascriptInterface
        public void callNative(String methodCallJson) {
            MainThreadRunner.getInstance().runOnMainThread(() -> {
                if (getUrl() == null || !originOf(getUrl()).equals(origin)) {
                    return;
                }
                try {
                    WebViewMethodService.get().methodCall(methodCallJson, activity(), CfaWebView.this::reply);
                } catch (RuntimeException e) {
                    LogUtil.error("CfaWebView", "bad method call: " + methodCallJson, e);
                }
            });
        }

        @JavascriptInterface
        public String getSupportMethodList() {
            return WebViewMethodService.getSupportMethodListString();
        }
    }
}
