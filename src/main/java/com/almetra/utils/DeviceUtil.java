/*
 * Reads this app's package name and version, the advertising ID and the display's real pixel size
 * from a Context. Each app getter asks PackageManager again through packageInfo, so a failed
 * lookup yields null or 0 instead of throwing.
 */
package com.almetra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /**
     * 本应用的包信息；取不到时为空的 PackageInfo（名称为 null，版本号为 0）
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Exception", e);
            return new PackageInfo();
        }
    }

    public static String getAppVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getAppVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getAppPackageName(Context context) {
        return packageInfo(context).packageName;
    }

    /**
     * Blocks, so call it off the main thread. Gives "" when Google Play services fails.
     */
    public static String getAdvertisingId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Log.e(TAG, "getAdvertisingId fail", e);
            return "";
        }
    }

    /**
     * 屏幕尺寸（像素），例如 "1080x1920"
     */
    public static String getDeviceDisplay(Context context) {
        // getRealMetrics counts the system bars too, and width comes first in the current
        // rotation. A 1080x1920 phone held in landscape gives "1920x1080".
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
