/*
 * Puts a window into sticky immersive full screen and lets an activity's window draw into the
 * display cutout; the Dialog overload applies the same flags to the dialog's own window.
 */
package com.almetra.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式全屏：隐藏状态栏和导航栏，滑动边缘时暂时显示
 */
public class ImmersiveUtils {

    public static void immersive(Window window) {
        // This replaces the decor view's whole flag set. The LAYOUT_ flags keep content sized as
        // if the bars were hidden, so it does not jump when they reappear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void immersive(Dialog dialog) {
        immersive(dialog.getWindow());
    }

    /**
     * 允许内容延伸到刘海区域（API 28 起）
     */
    public static void displayCutoutMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }
}
