/*
 * Small helpers for the plug-in: an asynchronous JSON POST that reports back on the main thread
 * through OnResponseListener, detaching a view from its parent, and the screen size in pixels
 * taken from the display metrics.
 */
package com.ixdaro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NativeUtil {
    public interface OnResponseListener {
        void onSuccess(String data);

        void onError(String errorMsg);
    }

    /**
     * POSTs the JSON in the given charset on a background thread; the listener hears on the main
     * thread the answer's body, or why there is none.
     */
    public static void postRequest(final String url, final JSONObject params, final String charset, final OnResponseListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Network I/O runs off the main thread, which Android does not allow it on; only the
        // listener calls are posted back to the main looper.
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                // Both timeouts are 15000 ms; running out of either throws and ends in onError.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is encoded in the same charset that the Content-Type header names;
                    // an unknown charset name throws here and ends in onError.
                    out.write(params.toString().getBytes(charset));
                }
                StringBuilder body = new StringBuilder();
                // HttpURLConnection throws from getInputStream for an error status such as 404 or
                // 500, so those answers reach onError and never onSuccess.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
                    String separator = "";
                    // Lines are joined with "\n" and no trailing newline, so a one-line answer "1"
                    // comes back as exactly "1", and CRLF endings become "\n".
                    for (String line; (line = reader.readLine()) != null; separator = "\n") {
                        body.append(separator).append(line);
                    }
                }
                main.post(() -> listener.onSuccess(body.toString()));
            } catch (Exception e) {
                main.post(() -> listener.onError(e.toString()));
            } finally {
                if (connection != null) connection.disconnect();
            }
        }).start();
    }

    public static void removeSelfFromParent(View view) {
        // Does nothing for a null view or for one whose parent is not a ViewGroup.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
