/*
 * Hosts a full-screen WebView under a small native nav bar, loading the url from the Intent extra
 * and letting the page drive the screen through a JavaScriptHandlerImpl registered as the script
 * object Almetra. Page calls arrive in the IJavaScriptOperationListener methods, which mostly post
 * view changes to the UI thread and report survey outcomes as SurveyResultStatus values to the
 * static DialogRouterActivity.onActionListener. Back presses and keyboard height changes flow the
 * other way, into page functions through the handler. Closing, from the nav close button or from
 * the page, reports a status first and then finishes the activity.
 */
package com.almetra.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.almetra.sdk.R;
import com.almetra.sdk.base.BaseActivity;
import com.almetra.sdk.constant.SurveyResultStatus;
import com.almetra.sdk.utils.Constant;
import com.almetra.unity.UserAgentHelper;
import com.almetra.utils.AndroidBug5497Workaround;
import com.almetra.utils.KeyboardUtils;
import com.almetra.utils.LogUtils;

/**
 * 此Activity用于打开网页
 */
@Deprecated
public class WebViewActivity extends BaseActivity implements View.OnClickListener, IJavaScriptOperationListener {

    private static final String TAG = "WebViewActivity";
    /**
     * Intent extra key for the page address, read once in onCreate.
     */
    public static final String URL = "url";
    private WebView webView;
    private JavaScriptHandlerImpl jsHandler;
    private KeyboardUtils keyboardUtils;
    private View navBar;
    private TextView navTitle;
    private View navCloseButton;

    /**
     * Each call starts a new instance, so onTurnTo stacks pages unless it also finishes the
     * current one.
     */
    public static void showActivity(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pps_u_webview_activity);

        webView = findViewById(R.id.webview);
        navBar = findViewById(R.id.layout_nav_bar);
        navTitle = findViewById(R.id.tv_nav_title);
        navCloseButton = findViewById(R.id.tv_nav_close);
        navCloseButton.setOnClickListener(this);
        String url = getIntent().getStringExtra(URL);
        webView.loadUrl(url);
        AndroidBug5497Workaround.assistActivity(this);

        WebSettings settings = webView.getSettings();
        // 不加载混合内容，HTTPS页面不从HTTP拉取资源
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            // Needed for the page to reach the Almetra bridge and for the javascript: URLs the
            // handler loads to run.
            settings.setJavaScriptEnabled(true);
            settings.setSavePassword(false);
            // Lets the page keep data in localStorage.
            settings.setDomStorageEnabled(true);
            // 不保存表单数据
            settings.setSaveFormData(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Replaces the default agent only when the helper returns a non-empty string; null or
            // empty keeps the WebView default.
            if (!TextUtils.isEmpty(UserAgentHelper.getUserAgent())) {
                settings.setUserAgentString(UserAgentHelper.getUserAgent());
            }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.i(TAG, "url:" + url);
                LogUtils.d(TAG, "MODEL:" + Build.MODEL);
                LogUtils.d(TAG, "MANUFACTURER:" + Build.MANUFACTURER);
            }

            /**
             * 跳转页面拦截
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG, "SDK_INT:" + Build.VERSION.SDK_INT);
                // Returning the default result keeps navigation inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The error is only logged; the page stays open and no result is reported.
                LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + error.getDescription());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Guards against a null message so the log line never throws.
                LogUtils.d(TAG, "console msg:" + ((consoleMessage == null) ? "" : consoleMessage.message()));

                return super.onConsoleMessage(consoleMessage);
            }
        });

        // The activity serves as both the host for UI-thread hops and the listener for page calls.
        jsHandler = new JavaScriptHandlerImpl(this, webView, this);
        // Page script calls the bridge through this name, e.g. Almetra.setTitle('Survey') ends up
        // in onSetTitle.
        webView.addJavascriptInterface(jsHandler, "Almetra");

        keyboardUtils = new KeyboardUtils(this);
        // Forwards every keyboard open or close to the page through the handler.
        keyboardUtils.addOnSoftKeyBoardVisibleListener(new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardVisible(boolean open, int keyboardHeightInPx) {
                jsHandler.onKeyboardVisible(open, keyboardHeightInPx);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
        // Detaches the keyboard listener so it stops forwarding to a WebView that is being
        // destroyed.
        keyboardUtils.removeOnSoftKeyBoardVisibleListener();
        if (webView != null) {
            // Loading about:blank stops the current page before destroy, and nulling the field
            // means this block runs only once.
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
    }

    /**
     * js调用直接关闭
     */
    @Override
    public void onCloseWebView() {
        // Posted to the UI thread because closeWebView calls arrive on the bridge thread; the nav
        // close button also ends up here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSurveyCloseView(SurveyResultStatus.CLOSE.value());
            }
        });
    }

    /**
     * js调用问卷中断
     */
    @Override
    public void onSurveyQuit() {
        onSurveyCloseView(SurveyResultStatus.QUIT.value());
    }

    @Override
    public void onSetNavBarBackGround(final String colorHexString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB, e.g. '#FF8800'; an
                // unrecognized string throws IllegalArgumentException on the UI thread.
                navBar.setBackgroundColor(Color.parseColor(colorHexString));
            }
        });
    }

    @Override
    public void setNavBarCloseButton(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE removes the button from the layout instead of only hiding it.
                navCloseButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onSetTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                navTitle.setText(title);
            }
        });
    }

    /**
     * 在新页面打开链接，MODE_CLOSE 时关闭当前页面，MODE_STAY 时保留
     */
    @Override
    public void onTurnTo(final String url, final int mode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With MODE_CLOSE this page finishes after the new one starts; any other mode
                // leaves it beneath the new page in the back stack.
                showActivity(WebViewActivity.this, url);
                if (mode == Constant.MODE_CLOSE) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onSurveyComplete() {
        // Only reports completion; the page stays open until it is closed separately.
        if (DialogRouterActivity.onActionListener != null) {
            DialogRouterActivity.onActionListener.onResult(SurveyResultStatus.COMPLETE.value());
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never finishes this activity directly; the page's
        // onSurveyPageClose decides what happens.
        jsHandler.onSurveyPageClose();
    }

    /**
     * Reports the status while the activity still exists, then finishes; with no listener set, the
     * result is dropped but the activity still finishes.
     */
    protected void onSurveyCloseView(int resultStatus) {
        if (DialogRouterActivity.onActionListener != null) {
            DialogRouterActivity.onActionListener.onResult(resultStatus);
        }
        WebViewActivity.this.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View view) {
        onCloseWebView();
    }

    /**
     * Takes a status int; the values this file passes come from SurveyResultStatus CLOSE, QUIT and
     * COMPLETE.
     */
    public interface OnActionListener {
        void onResult(int status);
    }


}
