/*
 * Network helpers for the app's own requests: one checks whether a connection is up, and two build
 * OkHttp clients. createClient sets the redirect policy and timeouts. createHeaderClient starts
 * from a 30-second, redirect-following client made by createClient. It adds an interceptor that
 * stamps the headers read from a Bundle onto every outgoing request.
 */
package app.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The network check and the OkHttp clients of the app's own requests.
 */
public final class NetworkUtils {

    /**
     * Returns false both when the connectivity service is unavailable and when there is no active
     * network, so callers get a plain yes/no and never a null.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A client with the given connect and read timeouts in seconds, following redirects or not.
     */
    public static OkHttpClient createClient(boolean followRedirects, long connectTimeout, long readTimeout) {
        // One flag drives both redirect settings, so redirects between HTTP and HTTPS follow the
        // same rule as plain ones; a timeout of 30 means 30 seconds.
        return new OkHttpClient.Builder()
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .build();
    }

    /**
     * A client that sends the headers the bundle names with every request: x_user_agent,
     * x_referer, x_cookie, x_auth (the Authorization value) and x_headers, a list of
     * "Name: value" lines.
     */
    public static OkHttpClient createHeaderClient(Bundle headers) {
        // The values are read once, when the client is built, so later changes to the Bundle do
        // not reach requests made with this client.
        final String userAgent = headers.getString("x_user_agent");
        final String referer = headers.getString("x_referer");
        final String cookie = headers.getString("x_cookie");
        final String auth = headers.getString("x_auth");
        final ArrayList<String> lines = headers.getStringArrayList("x_headers");
        return createClient(true, 30L, 30L).newBuilder()
                .addInterceptor(chain -> {
                    // Runs for every request; header() replaces any value already set under that
                    // name rather than adding a second one, and the x_headers lines come last, so
                    // they win over the named keys.
                    Request.Builder request = chain.request().newBuilder();
                    if (!TextUtils.isEmpty(userAgent)) {
                        request.header("User-Agent", userAgent);
                    }
                    if (!TextUtils.isEmpty(referer)) {
                        request.header("Referer", referer);
                    }
                    if (!TextUtils.isEmpty(cookie)) {
                        request.header("Cookie", cookie);
                    }
                    if (!TextUtils.isEmpty(auth)) {
                        request.header("Authorization", auth);
                    }
                    if (lines != null) {
                        for (String line : lines) {
                            // Only the first colon splits a line: "X-Time: 10:30" gives name
                            // "X-Time" and value "10:30"; null lines, lines with no colon and
                            // lines starting with a colon (index 0) are skipped.
                            int colon = line != null ? line.indexOf(':') : -1;
                            if (colon > 0) {
                                request.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                            }
                        }
                    }
                    return chain.proceed(request.build());
                })
                .build();
    }

    /**
     * Gives the same answer as isNetworkAvailable.
     */
    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
