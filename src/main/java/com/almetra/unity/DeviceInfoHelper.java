/*
 * Exposes device, OS, locale and network facts as plain values, mostly read straight from Build
 * and system settings. The ADID, display and language calls need UnityPlayer.currentActivity to be
 * set.
 */
package com.almetra.unity;

import android.content.Context;
import android.os.Build;

import com.almetra.utils.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Locale;

public class DeviceInfoHelper {

    public static String getADID() {
        return DeviceUtil.getAdvertisingId(UnityPlayer.currentActivity.getApplicationContext());
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceDisplay() {
        return DeviceUtil.getDeviceDisplay(UnityPlayer.currentActivity.getApplicationContext());
    }

    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getTimeZoneOffset() {
        // The raw offset in milliseconds is divided by one hour, truncated toward zero, and
        // daylight saving is ignored: UTC+5:30 gives 19,800,000 / 3,600,000 = 5.
        return Calendar.getInstance().getTimeZone().getRawOffset()/(60*60*1000);
    }

    public static String getLanguage() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static String getHttpUserAgent() {
        // System.getProperty returns null when the http.agent property is unset.
        return System.getProperty("http.agent");
    }
}
