/*
 * Static helpers over three private SharedPreferences files. "LOGIN_DATA" holds the login type,
 * username and password; "LOGIN_CHECK" holds a remember flag and a token flag; "URLDATA" holds a
 * cookie. Every write uses commit, so it is saved before the method returns. The string getters
 * default to "", so callers treat an empty value as nothing stored, while getCookie defaults to
 * null. clearSharedPreferences also resets URLConnHelper.user and the Facebook login, which makes
 * it the one place that ends a session.
 */
package com.talrenix.cma;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.facebook.login.LoginManager;

public class SystemInfo {
    public static String cookie;

    public String domain;
    /**
     * Static guard that keeps a second storage request from starting while one is pending.
     */
    public static boolean checking;

    /**
     * Returns true while storage is missing. The first call requests it and later calls only wait.
     * For example, the first call requests and returns true, a repeat call during the dialog
     * returns true without a request, and a call after the grant resets checking and returns
     * false.
     */
    public static boolean checkPermissions(Activity context) {
        //判斷權限
        String[] STORAGE_PERMISSION = {
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        PermissionsChecker mChecker = new PermissionsChecker(context);
        // 缺少權限時, 轉入權限申請流程
        if (mChecker.lacksPermissions(STORAGE_PERMISSION)) {
            if (!checking) {
                checking      = true;
                ActivityCompat.requestPermissions(context, STORAGE_PERMISSION,
                        0);//REQUEST_CODE
            }
            return true;
        } else {
            checking      = false;
        }
        return false;

    }

    public static void setLoginData(Activity context) {
        // Reads username and password from URLConnHelper.user, so it needs a logged-in user.
        context.getSharedPreferences("LOGIN_DATA", Context.MODE_PRIVATE).edit()
                .putString("LOGINTYPE", "account")
                .putString("USERNAME", URLConnHelper.user.getUsername())
                .putString("PASSWORD", URLConnHelper.user.getPassword())
                .commit();
    }
    public static void setLineLoginData(Activity context,String username,String password) {
        context.getSharedPreferences("LOGIN_DATA", Context.MODE_PRIVATE).edit()
                .putString("LOGINTYPE", "line")
                .putString("USERNAME", username)
                .putString("PASSWORD", password)
                .commit();
    }
    /**
     * Stores only the type. The username and password arguments are ignored, and earlier USERNAME
     * and PASSWORD values stay.
     */
    public static void setfbLoginData(Activity context,String username,String password) {
        context.getSharedPreferences("LOGIN_DATA", Context.MODE_PRIVATE).edit()
                .putString("LOGINTYPE", "fb")
                .commit();
    }

    public static void setRemeber(Activity context, boolean value) {
        context.getSharedPreferences("LOGIN_CHECK", Context.MODE_PRIVATE).edit()
                .putBoolean("REMEBER", value)
                .commit();
    }
    public static String getLoginType(Context context){
        return context.getSharedPreferences("LOGIN_DATA", Context.MODE_PRIVATE)
                .getString("LOGINTYPE","");
    }

    public static String getUsername(Context context){
        return context.getSharedPreferences("LOGIN_DATA", Context.MODE_PRIVATE)
                .getString("USERNAME","");
    }

    public static String getPassword(Context context){
        return context.getSharedPreferences("LOGIN_DATA", Context.MODE_PRIVATE)
                .getString("PASSWORD","");
    }
    public static boolean getRemeber(Context context){
        return context.getSharedPreferences("LOGIN_CHECK", Context.MODE_PRIVATE)
                .getBoolean("REMEBER",false);
    }
    public static boolean getTokenUpdated(Context context){
        return context.getSharedPreferences("LOGIN_CHECK", Context.MODE_PRIVATE)
                .getBoolean("TOKEN",false);
    }

    /**
     * Writes empty strings instead of removing the keys; the getters return "" in either case.
     */
    public static void clearSharedPreferences(Activity context){
        context.getSharedPreferences("LOGIN_DATA", Context.MODE_PRIVATE).edit()
                .putString("LOGINTYPE", "")
                .putString("USERNAME", "")
                .putString("PASSWORD", "")
                .commit();
        URLConnHelper.user=null;
        // Also ends any Facebook session, so checkRemeber's cached-token path does not auto-login
        // afterwards.
        if(LoginManager.getInstance()!=null)
            LoginManager.getInstance().logOut();
    }
    public static void logOut(Activity context){
        clearSharedPreferences(context);
    }
    public static void setCookie(Activity context, String cookie){
        context.getSharedPreferences("URLDATA", Context.MODE_PRIVATE).edit()
                .putString("COOKIE",cookie )
                .commit();
    }
    public static String getCookie(Context context){
        return context.getSharedPreferences("URLDATA", Context.MODE_PRIVATE)
                .getString("COOKIE",null);
    }


}
