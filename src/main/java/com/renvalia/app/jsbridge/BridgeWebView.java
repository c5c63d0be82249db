/*
 * Keeps two tables keyed by string: handlers the page may call by name, and callbacks waiting for
 * the page's answers to native calls. Outgoing messages are held in startupMessages until the
 * first page finishes, when the bridge script is injected and the held messages are sent in order;
 * after that each is sent at once. Incoming traffic arrives as intercepted navigations, which are
 * acted on only while the shown page shares the origin of the last loadUrl.
 */
package com.renvalia.app.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView with the JS bridge: the page calls native handlers through
 * {@code window.WebViewJavascriptBridge.callHandler(name, data, callback)} and native code calls the
 * page's handlers through {@link #callHandler}. Messages are JSON objects
 * {@code {handlerName, data, callbackId, responseId, responseData}}. The page signals queued
 * messages by loading {@code yy://__QUEUE_MESSAGE__/}; native code then fetches them with
 * {@code _fetchQueue()}, which answers through {@code yy://return/_fetchQueue/<url-encoded array>}.
 * Native code runs its scripts with evaluateJavascript, so that no '%' in a message is decoded.
 */
public class BridgeWebView extends WebView {
    static final String SCHEME_QUEUE = "yy://__QUEUE_MESSAGE__/";
    static final String SCHEME_RETURN = "yy://return/_fetchQueue/";
    static final String JS_FETCH_QUEUE = "WebViewJavascriptBridge._fetchQueue();";
    /**
     * The %s is filled with JSON placed inside single quotes, which the escaping in
     * dispatchMessage must match.
     */
    static final String JS_HANDLE_MESSAGE = "WebViewJavascriptBridge._handleMessageFromNative('%s');";

    /**
     * One handler per name; a later registration under the same name replaces the earlier one.
     */
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    /**
     * Pending native calls keyed by callbackId; each entry is removed when its response arrives,
     * so a callback fires at most once.
     */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    /**
     * Used for any incoming call whose handlerName is missing or unregistered.
     */
    private BridgeHandler defaultHandler = new DefaultHandler();
    /**
     * Non-null only until the first onPageFinished; while non-null, outgoing messages wait here
     * because the bridge script is not yet injected.
     */
    private List<JSONObject> startupMessages = new ArrayList<>();
    private OnPageFinishListener onPageFinishListener;
    private String origin;
    /**
     * Keeps callback ids distinct even when two calls share a millisecond.
     */
    private long uniqueId = 0;

    public interface OnPageFinishListener {
        void onPageFinish(String url, String title);
    }

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new BridgeWebViewClient());
    }

    /** The bridge answers pages of the origin loaded here, not pages that a link led to. */
    @Override
    public void loadUrl(String url) {
        origin = originOf(url);
        super.loadUrl(url);
    }

    /**
     * Joins scheme and authority (host plus any user info and port), dropping path, query and
     * fragment; two urls match only if these parts are equal as strings.
     */
    static String originOf(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void setOnPageFinishListener(OnPageFinishListener listener) {
        this.onPageFinishListener = listener;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored rather than stored, so it cannot shadow the default handler.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void unregisterHandler(String handlerName) {
        messageHandlers.remove(handlerName);
    }

    /** Calls the page's handler {@code handlerName}; its answer reaches {@code callBack}. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            if (handlerName != null) {
                message.put("handlerName", handlerName);
            }
            if (data != null) {
                message.put("data", data);
            }
            if (callBack != null) {
                // Counter plus current time forms the id the page echoes back as responseId.
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        queueMessage(message);
    }

    private void queueMessage(JSONObject message) {
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        // Backslashes are escaped first so the ones added for quotes and line breaks are not
        // doubled; a raw line break or U+2028/U+2029 would end the single-quoted JS string
        // literal.
        String json = message.toString()
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        evaluateJavascript(String.format(JS_HANDLE_MESSAGE, json), null);
    }

    /** Handles the page's answer to _fetchQueue: each message is a response or a call. */
    void handleReturnData(String url) {
        String encoded = url.substring(SCHEME_RETURN.length());
        JSONArray messages;
        try {
            messages = new JSONArray(URLDecoder.decode(encoded, "UTF-8"));
        } catch (JSONException | IOException | IllegalArgumentException e) {
            // A malformed payload drops the whole batch without calling any handler or callback.
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message == null) {
                continue;
            }
            // A message with responseId answers an earlier callHandler; unknown ids are skipped.
            String responseId = message.optString("responseId", null);
            if (responseId != null) {
                CallBackFunction function = responseCallbacks.remove(responseId);
                if (function != null) {
                    function.onCallBack(message.optString("responseData", null));
                }
                continue;
            }
            final String callbackId = message.optString("callbackId", null);
            // The handler gets a function only when the page asked for an answer; otherwise it
            // gets null, so handlers must allow a null callback.
            CallBackFunction responseFunction = callbackId == null ? null : new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    // The answer goes through queueMessage, so it is sent right away once the
                    // first page has finished.
                    queueMessage(response);
                }
            };
            String handlerName = message.optString("handlerName", null);
            BridgeHandler handler = handlerName == null ? null : messageHandlers.get(handlerName);
            if (handler == null) {
                handler = defaultHandler;
            }
            // Null only if setDefaultHandler was given null; then calls to unknown names are
            // dropped.
            if (handler != null) {
                handler.handler(message.optString("data", null), responseFunction);
            }
        }
    }

    private String readAsset(String name) {
        try (InputStream in = getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns no bytes, copying only the n bytes each read filled.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing or unreadable asset yields null, and onPageFinished then skips injection.
            return null;
        }
    }

    private class BridgeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checks the page currently shown, not the requested url, against the origin saved by
            // loadUrl.
            boolean ownPage = view.getUrl() != null && originOf(view.getUrl()).equals(origin);
            if (url.startsWith(SCHEME_RETURN)) {
                if (ownPage) {
                    handleReturnData(url);
                }
                // Bridge urls are always consumed, even from other origins, so they never
                // navigate.
                return true;
            }
            if (url.startsWith(SCHEME_QUEUE)) {
                if (ownPage) {
                    evaluateJavascript(JS_FETCH_QUEUE, null);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Injected after every page load, since each new document starts without the script.
            String script = readAsset("WebViewJavascriptBridge.js");
            if (script != null) {
                view.evaluateJavascript(script, null);
            }
            if (startupMessages != null) {
                // Cleared before the loop so messages queued from now on, including answers
                // produced during dispatch, go out directly.
                List<JSONObject> queued = startupMessages;
                startupMessages = null;
                for (JSONObject message : queued) {
                    dispatchMessage(message);
                }
            }
            // Runs after the injection and the held messages have been submitted.
            if (onPageFinishListener != null) {
                onPageFinishListener.onPageFinish(url, view.getTitle());
            }
        }
    }
}
