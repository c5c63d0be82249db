/*
 * Wraps a single static WeOkHttp instance so every caller in the process shares one client, one
 * cookie store and one set of timeouts. init configures that instance with timeouts of 20, a retry
 * rule limited to failed login responses, a WebView-backed cookie store that also watches for one
 * cookie, and body logging when debug is on. baseUrl sets the root that relative paths such as the
 * NetApi constants resolve against. The get, post, put, patch, delete and head methods each start
 * a request on that same instance, so configuration applies to every later request made through
 * this class.
 */
package com.webank.mbank.facelight.net;

import android.content.Context;

import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Cookie;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import com.webank.mbank.wehttp2.BodyReq;
import com.webank.mbank.wehttp.RetryInterceptor;
import com.webank.mbank.wehttp2.SimpleReq;
import com.webank.mbank.wehttp2.WeConfig;
import com.webank.mbank.wehttp2.WeLog;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeWebViewCookie;
import com.webank.normal.tools.WLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

public class HcHttp {
    private static final String TAG = "HcOkHttp";
    /**
     * Created when the class loads, so requests made before init run without the settings that
     * init applies.
     */
    private static WeOkHttp myOkHttp = new WeOkHttp();

    /**
     * SignLogin passes only a path such as NetApi.PATH_LOGIN, so those requests depend on this
     * base URL.
     */
    public static void baseUrl(String url) {
        myOkHttp.init().baseUrl(url);
    }

    /**
     * Cancels requests on the shared client that were tagged with this object.
     */
    public static void cancel(Object tag) {
        myOkHttp.cancel(tag);
    }

    public static OkHttpClient client() {
        return myOkHttp.client();
    }

    public static WeConfig config() {
        return myOkHttp.config();
    }

    public static BodyReq delete(String url) {
        return myOkHttp.delete(url);
    }

    public static SimpleReq get(String url) {
        return myOkHttp.get(url);
    }

    public static SimpleReq head(String url) {
        return myOkHttp.head(url);
    }

    /**
     * 初始化
     */
    public static void init(final Context context, final boolean debug) {
        // Each call configures the shared instance with three timeouts of 20 and a retry limit of
        // 3, governed by the strategy below.
        WeConfig config = myOkHttp.init().timeout(20L, 20L, 20L)
                .retryConfig(3, new RetryInterceptor.RetryStrategy() {
                    @Override
                    public boolean needRetry(Request request, Response response, int retriedCount) {
                        // needRetry returns false for every path other than the sign-login one and
                        // for any login response with a 2xx status.
                        return request.url().encodedPath().contains(NetApi.PATH_LOGIN)
                                && !response.isSuccessful();
                    }
                });
        // Cookie handling is delegated to a WeWebViewCookie built on the given Context, overridden
        // only to inspect incoming cookies first.
        config.cookie(new WeWebViewCookie(context) {
            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                Cookie cookie;
                for (int i = 0; i < cookies.size(); i++) {
                    cookie = cookies.get(i);
                    // Cookies are scanned in order, so if a response sets debug_msg more than
                    // once, the last value becomes the salt.
                    if (cookie.name() != null) {
                        if (cookie.name().equals("debug_msg")) {
                            WbFaceVerifySdk.getInstance().setSalt(cookie.value());
                        }
                    }
                }
                // The super call still stores every cookie, including debug_msg; leaving it out
                // would drop all cookies from the response.
                super.saveFromResponse(url, cookies);
            }
        });

        // Logging stays off unless debug is true, in which case WLogger is switched on under the
        // wb_face_light tag and full request and response bodies are logged.
        if (debug) {

            WLogger.setEnable(true, "wb_face_light");

            config.log(WeLog.Level.BODY, true, false, null, new WeLog.Logger() {
                @Override
                public void log(String message) {
                    WLogger.d(TAG, message);
                }
            });
        }

    }

    /**
     * 事件监听器{@link EventListener}
     *
     * @param config 配置
     */
    private static void initEventListener(WeConfig config) {
        // Attaches an OkHttp EventListener that logs each phase of a call, from DNS lookup through
        // connection, TLS handshake, headers and bodies, under this class's tag.
        config.clientConfig().eventListener(new EventListener() {
            @Override
            public void callEnd(Call call) {
                WLogger.d(TAG, "callEnd:" + call.request().url().toString());
            }

            @Override
            public void callFailed(Call call, IOException ioe) {
                // Any exception while building the failure message is swallowed, so logging never
                // throws out of this failure callback.
                try {
                    WLogger.d(TAG, "callFailed:" + call.request().url().toString()
                            + ":" + ioe.getMessage());
                } catch (Exception ignored) {
                }
            }

            @Override
            public void callStart(Call call) {
                WLogger.d(TAG, "callStart:" + call.request().url().toString());
            }

            @Override
            public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                    Protocol protocol) {
                WLogger.d(TAG, "connectEnd:" + call.request().url().toString());
            }

            @Override
            public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                    Protocol protocol, IOException ioe) {
                try {
                    WLogger.d(TAG, "connectFailed:" + call.request().url().toString()
                            + ":" + ioe.getMessage());
                } catch (Exception ignored) {
                }
            }

            @Override
            public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
                WLogger.d(TAG, "connectStart:" + call.request().url().toString()
                        + ":" + inetSocketAddress.toString() + ":proxy=" + proxy.toString());
            }

            @Override
            public void connectionAcquired(Call call, Connection connection) {
                WLogger.d(TAG, "connectionAcquired:" + call.request().url().toString());
            }

            @Override
            public void connectionReleased(Call call, Connection connection) {
                WLogger.d(TAG, "connectionReleased:" + call.request().url().toString());
            }

            @Override
            public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
                // A null address list is logged as a count of 0.
                WLogger.d(TAG, "dnsEnd:" + call.request().url().toString() + ":" + domainName + ":"
                        + (inetAddressList == null ? 0 : inetAddressList.size()));
            }

            @Override
            public void dnsStart(Call call, String domainName) {
                WLogger.d(TAG, "dnsStart:" + call.request().url().toString() + ":" + domainName);
            }

            @Override
            public void requestBodyEnd(Call call, long byteCount) {
                WLogger.d(TAG, "requestBodyEnd:" + call.request().url().toString()
                        + ":byteCount=" + byteCount);
            }

            @Override
            public void requestBodyStart(Call call) {
                WLogger.d(TAG, "requestBodyStart:" + call.request().url().toString());
            }

            @Override
            public void requestHeadersEnd(Call call, Request request) {
                WLogger.d(TAG, "requestHeadersEnd:" + request.url().toString() + "");
            }

            @Override
            public void requestHeadersStart(Call call) {
                WLogger.d(TAG, "requestHeadersStart:" + call.request().url().toString());
            }

            @Override
            public void responseBodyEnd(Call call, long byteCount) {
                WLogger.d(TAG, "responseBodyEnd:" + call.request().url().toString()
                        + ":byteCount=" + byteCount);
            }

            @Override
            public void responseBodyStart(Call call) {
                WLogger.d(TAG, "responseBodyStart:" + call.request().url().toString());
            }

            @Override
            public void responseHeadersEnd(Call call, Response response) {
                WLogger.d(TAG, "responseHeadersEnd:" + call.request().url().toString());
            }

            @Override
            public void responseHeadersStart(Call call) {
                WLogger.d(TAG, "responseHeadersStart:" + call.request().url().toString());
            }

            @Override
            public void secureConnectEnd(Call call, Handshake handshake) {
                // Logs the TLS version negotiated in the handshake.
                WLogger.d(TAG, "secureConnectEnd:" + call.request().url().toString()
                        + ":tlsVersion=" + handshake.tlsVersion());
            }

            @Override
            public void secureConnectStart(Call call) {
                WLogger.d(TAG, "secureConnectStart:" + call.request().url().toString());
            }
        });
    }

    public static BodyReq patch(String url) {
        return myOkHttp.patch(url);
    }

    /**
     * Returns a builder; nothing is sent until execute is called on it, as SignLogin does.
     */
    public static BodyReq post(String url) {
        return myOkHttp.post(url);
    }

    public static BodyReq put(String url) {
        return myOkHttp.put(url);
    }
}
