/*
 * Reads app and language facts for the Unity side. Most methods take their Context from
 * UnityPlayer.currentActivity, so that activity must be set; getCurrentLanguageByMapping uses the
 * Context passed in. The language methods translate through two string arrays paired by index.
 */
package com.almetra.unity;

import android.app.Activity;
import android.content.Context;

import com.almetra.sdk.R;
import com.almetra.utils.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppInfoHelper {

    public static String getAppVersionName() {
        return DeviceUtil.getAppVersionName(UnityPlayer.currentActivity.getApplicationContext());
    }
    public static int getAppVersionCode() {
        return DeviceUtil.getAppVersionCode(UnityPlayer.currentActivity.getApplicationContext());
    }

    public static String getPackageName() {
        return DeviceUtil.getAppPackageName(UnityPlayer.currentActivity.getApplicationContext());
    }

    public static String getCurrentLanguage() {
        Activity activity = UnityPlayer.currentActivity;
        // Entry i of languages maps to entry i of languages_mapping, so both arrays must keep the
        // same order.
        List<String> list = Arrays.asList(activity.getResources().getStringArray(R.array.languages));
        List<String> mappingList = Arrays.asList(activity.getResources().getStringArray(R.array.languages_mapping));
        final Locale locale = activity.getResources().getConfiguration().locale;
        String currentLanguage = locale.getLanguage();
        // Chinese is split by region: a display country equal to the fixed string gives zh-Hans,
        // and any other gives zh-Hant.
        if (currentLanguage.endsWith("zh")) {
            currentLanguage = locale.getDisplayCountry().equals("中国") ? "zh-Hans" : "zh-Hant";
        }
        int index = list.indexOf(currentLanguage);
        // A language not in the list falls back to index 0, the first mapping entry.
        index = index < 0 ? 0 : index;
        return mappingList.get(index);
    }
    public static String getCurrentLanguageByMapping(Context context, String mapping) {
        List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.languages_mapping));
        int index = list.indexOf(mapping);
        // Returns mapping itself when it is listed, otherwise the first entry.
        index = index < 0 ? 0 : index;
        return list.get(index);
    }
}
