/*
 * Returns the application's cache directory path, found through UnityPlayer.currentActivity.
 */
package com.almetra.unity;

import com.unity3d.player.UnityPlayer;

public class CacheHelper {

    public static String getCacheDirAbsolutePath() {
        return UnityPlayer.currentActivity.getApplication().getCacheDir().getAbsolutePath();
    }
}
