/*
 * Shows the same bridge-driven page as WebViewActivity, but inside a full-screen, transparent,
 * non-cancelable dialog over Unity's current activity. showDialog puts the url into the arguments.
 * onCreateView then sets up the dialog window and inflates the layout, and initView configures the
 * WebView and registers a JavaScriptHandlerImpl as Almetra. Once the view exists,
 * onActivityCreated passes it to AndroidBug5497WorkaroundDialog. Page calls land in the listener
 * methods, which report SurveyResultStatus values to the static
 * DialogRouterFragment.onActionListener and dismiss the dialog on close or quit.
 */
package com.almetra.sdk.view;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.almetra.sdk.R;
import com.almetra.sdk.constant.SurveyResultStatus;
import com.almetra.sdk.utils.Constant;
import com.almetra.sdk.utils.ImmersiveUtils;
import com.almetra.unity.UserAgentHelper;
import com.almetra.utils.AndroidBug5497WorkaroundDialog;
import com.unity3d.player.UnityPlayer;

/**
 * 以对话框形式展示内嵌的WebView
 */
public class WebViewDialogFragment extends DialogFragment implements View.OnClickListener, IJavaScriptOperationListener {

    private final String TAG = "WebViewDialogFragment";
    private WebView webView;
    private JavaScriptHandlerImpl jsHandler;
    private View view;     //根布局
    public static final String URL = "url";
    /**
     * Stays empty when no arguments were set, so the WebView is then asked to load an empty url.
     */
    private String url = "";
    private View navBar;
    private TextView navTitle;
    private View navCloseButton;

    /**
     * 通过bundle传递url并显示对话框
     */
    public static void showDialog(String url) {
        // Keeping the url in the arguments Bundle lets it survive when the fragment is re-created.
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        // Relies on UnityPlayer.currentActivity being set; every instance uses the same tag,
        // webview.
        fragment.show(UnityPlayer.currentActivity.getFragmentManager(), "webview");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so view is already inflated here.
        AndroidBug5497WorkaroundDialog.assistDialog(view);
    }

    /**
     * 去除背景变暗
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of 0 leaves the content behind the dialog undimmed; this is applied once
        // the dialog window exists in onStart.
        lp.dimAmount = 0.0f;
        window.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Together with the key listener below, this means the dialog closes only through dismiss
        // in onSurveyCloseView or onTurnTo.
        setCancelable(false);
        // Returning true consumes both the down and the up of the back key, so unlike
        // WebViewActivity the page's onSurveyPageClose is never called; other keys pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 拦截返回键
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Window features have to be requested before content is set, so this comes before
        // inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window dialogWindow = getDialog().getWindow();
        //设置window背景为透明
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Zero decor padding plus MATCH_PARENT below lets the page fill the whole screen.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Cutout mode exists only from API 28 on; SHORT_EDGES lets the layout extend into a notch
        // on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        dialogWindow.setAttributes(lp);
        ImmersiveUtils.immersive(getDialog());
        // Reuses the activity layout, so the view ids match WebViewActivity.
        view = inflater.inflate(R.layout.pps_u_webview_activity, container, false);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersive mode is applied again on every resume, not only at creation.
        ImmersiveUtils.immersive(getDialog());
    }

    private void initView() {

        webView = view.findViewById(R.id.webview);
        navBar = view.findViewById(R.id.layout_nav_bar);
        navTitle = view.findViewById(R.id.tv_nav_title);
        navCloseButton = view.findViewById(R.id.tv_nav_close);
        navCloseButton.setOnClickListener(this);
        if (getArguments() != null) {
            url = getArguments().getString(URL);
        }

        WebSettings settings = webView.getSettings();
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        // LOAD_NO_CACHE always fetches from the network, unlike WebViewActivity, which keeps the
        // default cache mode.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (!TextUtils.isEmpty(UserAgentHelper.getUserAgent())) {
            settings.setUserAgentString(UserAgentHelper.getUserAgent());
        }

        webView.setWebViewClient(new WebViewClient() {

            // Loads every navigation in this same WebView and returns true to mark it handled, so
            // links stay inside the dialog.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Uses the fragment constructor, which reads getActivity() now, while the fragment is
        // attached.
        jsHandler = new JavaScriptHandlerImpl(this, webView, this);
        webView.addJavascriptInterface(jsHandler, "Almetra");
        // Loaded last, once the settings and the bridge are in place, so the first page can
        // already call Almetra.
        webView.loadUrl(url);
    }

    /**
     * js调用直接关闭
     */
    @Override
    public void onCloseWebView() {
        onSurveyCloseView(SurveyResultStatus.CLOSE.value());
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
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same color rules as WebViewActivity: a string parseColor cannot read throws.
                navBar.setBackgroundColor(Color.parseColor(colorHexString));
            }
        });
    }

    @Override
    public void setNavBarCloseButton(final boolean isShow) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                navCloseButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onSetTitle(final String title) {
        getActivity().runOnUiThread(new Runnable() {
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
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens a new dialog over this one; with MODE_CLOSE this one is dismissed,
                // otherwise both stay stacked.
                showDialog(url);
                if (mode == Constant.MODE_CLOSE) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onSurveyComplete() {
        // Only reports completion; the dialog stays open until the page closes or quits.
        if (DialogRouterFragment.onActionListener != null) {
            DialogRouterFragment.onActionListener.onResult(SurveyResultStatus.COMPLETE.value());
        }
    }

    /**
     * The status is reported before dismissing; with no listener set, it is dropped but the dialog
     * still closes.
     */
    protected void onSurveyCloseView(int resultStatus) {
        if (DialogRouterFragment.onActionListener != null) {
            DialogRouterFragment.onActionListener.onResult(resultStatus);
        }
        this.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The nav close button reports CLOSE, just as the page's closeWebView does.
        onCloseWebView();
    }

}
