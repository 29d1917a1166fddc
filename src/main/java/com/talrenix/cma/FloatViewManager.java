/*
 * Adds a view to the screen as a wrap-content, translucent overlay centred over other apps, and
 * takes it off again. Both calls use the WindowManager fetched once from the Context given to the
 * constructor.
 */
package com.talrenix.cma;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows a view over other apps, centred on the screen, through the WindowManager.
 */
public class FloatViewManager {
    private final WindowManager mWindowManager;

    public FloatViewManager(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void showAtCenter(View view) {
        // From API 26 (O) overlays over other apps must use TYPE_APPLICATION_OVERLAY; older
        // releases take TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, 0, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        mWindowManager.addView(view, params);
    }

    public void remove(View view) {
        // A view with no parent was never added or was already removed. removeView would throw on
        // it, so a second remove does nothing.
        if (view != null && view.getParent() != null)
            mWindowManager.removeView(view);
    }
}
