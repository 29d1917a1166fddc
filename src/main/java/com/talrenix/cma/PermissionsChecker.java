/*
 * Reports whether a context lacks any permission in a given set, using
 * ContextCompat.checkSelfPermission.
 */
package com.talrenix.cma;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {
    private static final String TAG = "===PermissionsChecker";
    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context;
    }

    //判断权限集合
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first permission that is not granted. An empty set returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {//如果再多個權限有一個缺少，就不用函式呼叫檢查更多權限
                return true;
            }
        }
        return false;
    }

    //判断是否缺少权限
    private boolean lacksPermission(String permission) {
        // Anything other than PERMISSION_GRANTED counts as missing.
        return ContextCompat.checkSelfPermission(context, permission) !=
                PackageManager.PERMISSION_GRANTED;
    }
}
