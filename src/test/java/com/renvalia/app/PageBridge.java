package com.renvalia.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;

/** Plays a web page's side of the JS bridge: a call to a native handler, as the page sends it. */
public final class PageBridge {
    private static int ids;
    private static String lastCallbackId;

    private PageBridge() {
    }

    /** Calls {@code handler} with {@code data}; returns the native answer, or null if none came. */
    public static String call(WebView web, String handler, String data) throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, web.getUrl());
        String callbackId = "cb_" + (++ids);
        lastCallbackId = callbackId;
        JSONArray queue = new JSONArray().put(new JSONObject()
                .put("handlerName", handler).put("data", data).put("callbackId", callbackId));
        // the page signals queued messages, native code fetches them, the page returns them
        client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
        client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue.toString(), "UTF-8"));
        return answer(web, callbackId);
    }

    /** The answer that reached the last call's callback later on (a location fix, a pay result). */
    public static String laterAnswer(WebView web) throws Exception {
        return answer(web, lastCallbackId);
    }

    /** The answer the page got for callbackId, from the last script native code ran. */
    public static String answer(WebView web, String callbackId) throws Exception {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handleMessageFromNative('";
        if (script == null || !script.startsWith(prefix)) {
            return null;
        }
        String json = script.substring(prefix.length(), script.length() - 3)
                .replace("\\'", "'").replace("\\\\", "\\");
        JSONObject message = new JSONObject(json);
        return callbackId.equals(message.optString("responseId")) ? message.optString("responseData") : null;
    }
}
