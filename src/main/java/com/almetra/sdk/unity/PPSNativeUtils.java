/*
 * Helpers for Unity that show a toast and open a URL through UnityPlayer.currentActivity.
 */
package com.almetra.sdk.unity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class PPSNativeUtils {
    /**
     * One toast is reused, so a new message replaces the text of the toast already on screen
     * instead of queuing another one.
     */
    private static Toast toast;

    public static void showToast(final String message) {
        // The toast work is posted to the UI thread, so this method can be called from any thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(message);
                }
                toast.show();
            }
        });
    }

    public static void openBrowser(String url) {
        Uri u = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, u);
        UnityPlayer.currentActivity.startActivity(intent);
    }
    public interface GoogleAccountTokenListener {
        void onComplete(boolean isOK, String message);
    }
}
