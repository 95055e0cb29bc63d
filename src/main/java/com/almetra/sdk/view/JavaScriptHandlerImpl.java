/*
 * Exposes bridge methods that page script in a WebView can call and, after logging, passes each
 * one to an IJavaScriptOperationListener, except share and web, which go straight to ShareUtils
 * and WebViewUtils with the held Activity. Events also flow the other way: onKeyboardVisible,
 * onSurveyPageClose and onClose load javascript: URLs that call global functions in the page. A
 * host builds one instance with its WebView and itself as listener, then registers it with
 * addJavascriptInterface. The annotated methods run on the WebView's background bridge thread, so
 * any listener that touches views has to move that work onto the UI thread itself.
 */
package com.almetra.sdk.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.almetra.sdk.utils.Constant;
import com.almetra.utils.LogUtils;
import com.almetra.utils.ShareUtils;
import com.almetra.utils.WebViewUtils;

public class JavaScriptHandlerImpl implements IJavaScriptHandler {

    private static final String TAG = "JavaScriptHandlerImpl";
    /**
     * Receives every page call except share and web, and none of them check it, so it must be
     * non-null.
     */
    protected IJavaScriptOperationListener operationListener;
    /**
     * Set only by the DialogFragment constructor and null when built from an Activity.
     */
    protected DialogFragment dialog;
    /**
     * Used for UI-thread hops and as the context for share and web.
     */
    protected Activity activity;
    protected WebView webView;

    public JavaScriptHandlerImpl(Activity act, WebView webView, IJavaScriptOperationListener operationListener) {
        this.activity = act;
        this.webView = webView;
        this.operationListener = operationListener;
    }

    public JavaScriptHandlerImpl(DialogFragment dialog, WebView webView, IJavaScriptOperationListener operationListener) {
        this.dialog = dialog;
        // The activity is read once here, so the fragment must already be attached;
        // WebViewDialogFragment builds this from onCreateView, which runs after attachment.
        this.activity = dialog.getActivity();
        this.webView = webView;
        this.operationListener = operationListener;
    }

    /**
     * 设置导航栏背景颜色
     */
    @JavascriptInterface
    public void setNavBarBackGround(String color) {
        LogUtils.i(TAG, "setNavBarBackGround:" + color);
        operationListener.onSetNavBarBackGround(color);
    }

    /**
     * 设置标题
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        LogUtils.d(TAG, "setTitle(Javascript) Title:" + title);
        operationListener.onSetTitle(title);
    }

    /**
     * 关闭WebView
     */
    @JavascriptInterface
    public void closeWebView() {
        LogUtils.i(TAG, "closeWebView");
        operationListener.onCloseWebView();
    }

    /**
     * 跳转页面
     */
    @JavascriptInterface
    public void turnTo(String url, int mode) {
        LogUtils.i(TAG, "turnTo:" + url + ", mode:" + mode);
        operationListener.onTurnTo(url, mode);
    }

    @JavascriptInterface
    public void turnTo(String url) {
        // Defaults to Constant.MODE_CLOSE, so both listeners in this package close the current
        // page after opening the new one.
        turnTo(url, Constant.MODE_CLOSE);
    }

    /**
     * 隐藏或显示关闭网页按钮
     */
    @JavascriptInterface
    public void setNavBarCloseButton(boolean visible) {
        LogUtils.i(TAG, "setNavBarCloseButton" + visible);
        operationListener.setNavBarCloseButton(visible);
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void share(final String title, final String content, final String imageURL, final String extra) {
        LogUtils.i(TAG, "share(Javascript) title:" + title + ", content:" + content + ", imageURL:" + imageURL + ", extra:" + extra);
        // Bypasses the listener and shares directly through ShareUtils with the held activity.
        ShareUtils.share(activity, title, content, imageURL);
    }

    /**
     * 打开网页
     */
    @JavascriptInterface
    public void web(final String url) {
        LogUtils.i(TAG, "web(Javascript) url:" + url);
        // Goes to WebViewUtils instead of the listener, so no turnTo mode applies.
        WebViewUtils.showURL(activity, url);
    }

    /**
     * 问卷中断
     */
    @JavascriptInterface
    public void surveyQuit() {
        LogUtils.i(TAG, "surveyQuit");
        operationListener.onSurveyQuit();
    }

    /**
     * 问卷完成
     */
    @JavascriptInterface
    public void surveyComplete() {
        LogUtils.i(TAG, "surveyComplete");
        operationListener.onSurveyComplete();
    }

    /**
     * Passes the height to the page as a quoted string, e.g. 840 becomes
     * javascript:Keyboard.displayHeight('840'); isOpen is only logged, not sent.
     */
    public void onKeyboardVisible(boolean isOpen, final int height) {
        LogUtils.d(TAG, "onKeyboardVisible:" + isOpen + ", " + height);
        // loadUrl must be called on the UI thread, hence the hop through the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:Keyboard.displayHeight('" + height + "')");
            }
        });
    }

    /**
     * 返回按钮调用
     */
    public void onSurveyPageClose() {
        LogUtils.d(TAG, "onSurveyPageClose:");
        // Hands the back press to the page's global onSurveyPageClose(); posting to the WebView's
        // own queue puts the call on the UI thread whatever thread calls this, and nothing closes
        // on the native side here.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onSurveyPageClose()");
            }
        });
    }

    /**
     * Same pattern as onSurveyPageClose, calling the page's global onClose().
     */
    public void onClose() {
        LogUtils.d(TAG, "onClose:");
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onClose()");
            }
        });
    }

    /**
     * Relies on the activity captured at construction.
     */
    protected void runOnUiThread(Runnable action) {
        activity.runOnUiThread(action);
    }

    @Override
    public String methodName() {
        return "ppd";
    }

    @Override
    public void stub() {

    }

    @Override
    public void handler() {

    }
}
