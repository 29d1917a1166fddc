package com.talrenix.cma;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the app's server: form fields are POSTed, the answer is JSON. A status of 200 means the
 * server accepted the request; the answer then fills the user.
 */
public class URLConnHelper {
    private static final String TAG = "===URLConnHelper";
    private static final int TIMEOUT = 10000;
    public static User user;

    /** The server address: the system property cma.server, else the app's own server. */
    public static String server() {
        return System.getProperty("cma.server", "https://www.app-server.example");
    }

    /** id comes URL-encoded from the caller; type is "login" or "auto". */
    public boolean login(Context context, String id, String pass, String type) {
        User logined = post(context, "/login", "id=" + id + "&password=" + encode(pass) + "&type=" + type);
        if (logined != null)
            logined.password = pass;
        return signIn(logined);
    }

    public boolean fb_login(Context context, String token, String userId) {
        return signIn(post(context, "/fb_login", "token=" + encode(token) + "&user_id=" + encode(userId)));
    }

    public boolean line_login(Context context, String token, String userId) {
        return signIn(post(context, "/line_login", "token=" + encode(token) + "&user_id=" + encode(userId)));
    }

    public boolean register(Context context) {
        return signIn(post(context, "/register", ""));
    }

    /** params: user name, user id, child id, todo id of the goal that is done. */
    public boolean changeHistory(Context context, String... params) {
        return post(context, "/change_history", "user_name=" + encode(params[0]) + "&user_id=" + encode(params[1])
                + "&child_id=" + encode(params[2]) + "&todo_id=" + encode(params[3])) != null;
    }

    private boolean signIn(User answer) {
        if (answer == null)
            return false;
        user = answer;
        return true;
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the parsed answer, or null when the server refused or could not be reached. */
    private User post(Context context, String path, String form) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server() + path).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String cookie = SystemInfo.getCookie(context);
            if (cookie != null)
                conn.setRequestProperty("Cookie", cookie);
            form += "&uuid=" + encode(LocalInfo.getUUID(context)) + "&device=" + encode(LocalInfo.getDeviceInfo());
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != 200)
                return null;
            String setCookie = conn.getHeaderField("Set-Cookie");
            if (setCookie != null && context instanceof Activity)
                SystemInfo.setCookie((Activity) context, setCookie);
            try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, User.class);
            }
        } catch (Exception e) {
            Log.d(TAG, path + ": " + e);
            return null;
        }
    }
}
