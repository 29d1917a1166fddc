/*
 * Static helpers with no shared state besides constants. checkPermissions requests
 * READ_PHONE_STATE when it is missing. getNetWorkStatus reads only the active network. getNetState
 * also probes the server and maps the outcome to the NET_ codes. getUUID turns the advertising id
 * into a UUID string, and getDeviceInfo describes the build.
 */
package com.talrenix.cma;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

// 判斷手機網路狀況的class

public class LocalInfo {
    private final static String TAG = "===LocalInfo";
    /**
     * Connect and read timeout in milliseconds for connectionNetwork.
     */
    private static int TIMEOUT = 3000;

    /**
     * Return codes of getNetState; NET_ERROR also covers a missing ConnectivityManager, no active
     * network and any thrown exception.
     */
    public static int NET_CNNT_HTTP_OK = 1;
    public static int NET_CNNT_HTTP_TIMEOUT = 2;
    public static int NET_NOT_PREPARE = 3;     // 手機網路未準備好，可能是ip address拿不到
    public static int NET_ERROR = 4;

    /**
     * Returns true when the permission is already granted. Otherwise it starts the request with
     * request code 0 and returns false at once; the user's answer arrives later through the
     * activity's permission-result callback.
     */
    public static boolean checkPermissions(Activity activity) {
        String[] permissions = new String[] {"android.permission.READ_PHONE_STATE"};
        PermissionsChecker checker = new PermissionsChecker(activity);
        // 缺少權限時, 進入權限配置頁面
        if (checker.lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, 0);
            return false;
        }
        else{
            return true;
        }

    }
    //TODO this may not work yet
    public static boolean checkPermissions(Context context) {
        String[] permissions = new String[] {"android.permission.READ_PHONE_STATE"};
        PermissionsChecker checker = new PermissionsChecker(context);
        // 缺少權限時, 進入權限配置頁面
        if (checker.lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions((Activity)context,permissions, 0);
            return false;
        }
        else{
            return true;
        }

    }

    // 判斷網路是否正常
    public static boolean getNetWorkStatus(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null){
            if(activeNetwork.isAvailable() || activeNetwork.isConnected()){
                return true;
            }
        }
        return false;
    }
    // 確認是否有網路(手機網路或WIFI), 並確認網路是可以讓app連上網路的狀態
    public static int getNetState(Context context) {
        try{
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(conMan != null)
            {
                NetworkInfo netInfo = conMan.getActiveNetworkInfo();//GetActiveNetWork
                if(netInfo != null)
                {
                    if(netInfo.isAvailable() && netInfo.isConnected())
                    {
                        boolean isHttpConnSuccess = connectionNetwork();
                        if (!isHttpConnSuccess)
                            return NET_CNNT_HTTP_TIMEOUT;
                        else
                            return NET_CNNT_HTTP_OK;
                    } else {
                        return NET_NOT_PREPARE;
                    }
                }
            }
        }
        catch(Exception e)
        {
            Log.e("NetState", e.toString());
        }
        return NET_ERROR;
    }
    /**
     * A bodiless POST to URLConnHelper.server(). Connect and read each allow TIMEOUT, so a failure
     * can take about 6 seconds. Any exception, including timeouts and a bad URL, yields false.
     */
    private static boolean connectionNetwork() {
        boolean is_net_accessable = false;
        HttpURLConnection conn = null;
        try {

            URL url = new URL(URLConnHelper.server());
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(TIMEOUT); // 超時
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // getResponseCode is what actually sends the request and waits for the reply.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                is_net_accessable = true;
            }
        }catch(Exception e){Log.d("CheckNet", e.toString());}
        finally { if (conn != null) conn.disconnect(); }

        return is_net_accessable;
    }

    //利用AdvertisingId來做一個UUID，用於handle沒有deviceId的情況
    public static String getUUID(Activity activity) {
        String mUUID = null;
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            mUUID = adInfo.getId();
            long msb = mUUID.hashCode();
            long lsb = msb << 32;
            UUID uuid = new UUID(msb, lsb);
            mUUID = uuid.toString();


        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            Log.d("getUUid", "cannot get advertiseID"+e);
            mUUID = "notHaveMid";
        }
        return mUUID;
    }

    //利用AdvertisingId來做一個UUID，用於handle沒有deviceId的情況
    public static String getUUID(Context context) {
        String mUUID = null;
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            mUUID = adInfo.getId();
            long msb = mUUID.hashCode();
            long lsb = msb << 32;
            UUID uuid = new UUID(msb, lsb);
            mUUID = uuid.toString();


        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            Log.d("getUUid", "cannot get advertiseID"+e);
            mUUID = "notHaveMid";
        }
        return mUUID;
    }

    /**
     * Android release, model and brand in one human-readable line.
     */
    public static String getDeviceInfo(){
        return "buildversion: " + Build.VERSION.RELEASE + ", model: " + Build.MODEL + ", brand: " + Build.BRAND;
    }
}
