/*
 * Hands text to the system share chooser.
 */
package com.almetra.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

public class ShareUtils {

    /**
     * 打开系统分享面板，分享文字内容；图片地址附在文字后
     */
    public static void share(Activity activity, String title, String content, String imageURL) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // For content "Hi" and image URL "u" the text is "Hi\nu"; a null or empty URL sends the
        // content alone.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(imageURL) ? content : content + "\n" + imageURL);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
