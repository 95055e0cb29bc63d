/*
 * Opens a URL in an external app by starting an ACTION_VIEW intent. The Activity and Context
 * overloads do the same thing, and Java picks one by the argument's declared type.
 */
package com.almetra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebViewUtils {

    public static void showURL(final Context context, final String url) {
        showURLWithOuterView(context, url);
    }

    public static void showURL(final Activity activity, final String url) {
        showURLWithOuterView(activity, url);
    }

    /**
     * 打开第三方浏览器
     * @param activity activity
     * @param url url
     */
    public static void showURLWithOuterView(final Activity activity, final String url) {
        Uri uri = Uri.parse(url);
        // If no installed app can handle the URI, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void showURLWithOuterView(final Context context, final String url) {
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

}
