package app.net;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The setting that points the app's HTTP clients at this machine. With the system property
 * {@code app.server} set (for example {@code http://127.0.0.1:8080}), requests to the code's fixed
 * hosts (under {@code .example}) go to that server instead, with their Host header kept so that
 * it can tell the backends apart. Unset, requests go where the code says.
 */
public final class ServerSetting {
    public static final String PROPERTY = "app.server";

    private ServerSetting() {
    }

    public static Interceptor interceptor() {
        return chain -> chain.proceed(redirect(chain.request()));
    }

    static Request redirect(Request request) {
        String server = System.getProperty(PROPERTY);
        HttpUrl url = request.url();
        if (server == null || server.isEmpty() || !url.host().endsWith(".example")) {
            return request;
        }
        HttpUrl target = HttpUrl.get(server);
        return request.newBuilder()
                .url(url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build())
                .header("Host", url.host())
                .build();
    }
}
