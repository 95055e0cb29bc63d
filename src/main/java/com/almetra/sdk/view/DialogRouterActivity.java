/*
 * Shows the survey invitation as a full activity. A static showActivity call stores the result
 * listener in a static field, then starts this activity with the survey url, an optional language
 * and the dialog type as intent extras. onCreate lays out the invitation with its title and
 * buttons translated into the forced language. The left button reports NEXT and closes; the right
 * button closes, opens the web survey dialog and reports OPEN. A layout listener then gives both
 * buttons the same height.
 */
package com.almetra.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.almetra.sdk.R;
import com.almetra.sdk.base.BaseActivity;
import com.almetra.sdk.constant.SurveyResultStatus;
import com.almetra.unity.AppInfoHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

@Deprecated
public class DialogRouterActivity extends BaseActivity {
    /**
     * Held statically because an intent cannot carry a callback. Each showActivity call replaces
     * it, so only the most recently set listener receives results.
     */
    public static WebViewActivity.OnActionListener onActionListener;
    public static String TYPE_DIALOG = "type_dialog";
    /**
     * This is the only dialog type initInviteSurveyDialog draws; any other value in the intent
     * hides the panel.
     */
    public static int DIALOG_INVITE_SURVEY = 1000;
    /**
     * Intent extra key for the language code that getLangString reads.
     */
    public static final String LANG = "lang";

    /**
     * 展示调查的小窗口POPwindow.
     *
     * @param url
     * @param onActionListener
     */
    public static void showActivity(String url, WebViewActivity.OnActionListener onActionListener) {
        DialogRouterActivity.onActionListener = onActionListener;
        // UnityPlayer.currentActivity serves as both the launch context and the starter. With no
        // lang extra set, getLangString passes "en" to the language mapping.
        Intent i = new Intent(UnityPlayer.currentActivity, DialogRouterActivity.class);
        i.putExtra("url", url);
        i.putExtra(TYPE_DIALOG, DIALOG_INVITE_SURVEY);
        UnityPlayer.currentActivity.startActivity(i);
    }

    /**
     * 展示调查的小窗口POPwindow.
     *
     * @param url
     * @param lang             语言
     * @param onActionListener
     */
    public static void showActivity(String url, String lang, WebViewActivity.OnActionListener onActionListener) {
        DialogRouterActivity.onActionListener = onActionListener;
        Intent i = new Intent(UnityPlayer.currentActivity, DialogRouterActivity.class);
        i.putExtra("url", url);
        i.putExtra(LANG, lang);
        i.putExtra(TYPE_DIALOG, DIALOG_INVITE_SURVEY);
        UnityPlayer.currentActivity.startActivity(i);
    }

    /**
     * Variant for callers that have their own Context. It sets no language extra, so the strings
     * use the "en" fallback.
     */
    public static void showActivity(Context mContext, String url, WebViewActivity.OnActionListener onActionListener) {
        DialogRouterActivity.onActionListener = onActionListener;
        Intent i = new Intent(mContext, DialogRouterActivity.class);
        i.putExtra("url", url);
        i.putExtra(TYPE_DIALOG, DIALOG_INVITE_SURVEY);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs BaseActivity's window setup before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pps_u_dialog_router_activity);
        initInviteSurveyDialog();
    }

    /**
     * 初始化邀请调查dialog
     */
    private void initInviteSurveyDialog() {
        // A missing extra reads as 0, which hides the panel and returns before any button is
        // wired.
        int typeDialog = getIntent().getIntExtra(TYPE_DIALOG, 0);
        View mDialogInviteSurvey = findViewById(R.id.layout_invite_survey);
        if (typeDialog != DIALOG_INVITE_SURVEY) {
            mDialogInviteSurvey.setVisibility(View.GONE);
            return;
        }
        mDialogInviteSurvey.setVisibility(View.VISIBLE);
        TextView mTextTitle = findViewById(R.id.tv_title);
        final TextView tvFuncLeft = findViewById(R.id.tv_func_left);
        final TextView tvFuncRight = findViewById(R.id.tv_func_right);
        mTextTitle.setText(getLangString(R.string.dialog_title_invite_survey));
        tvFuncLeft.setText(getLangString(R.string.next));
        tvFuncRight.setText(getLangString(R.string.ok));
        // Reports NEXT (code 0) and then closes. With no listener set, it just closes.
        tvFuncLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onResult(SurveyResultStatus.NEXT.value());
                }
                finish();
            }
        });
        tvFuncRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity closes first. The url is still read from this activity's intent,
                // which finish() leaves in place, and OPEN (code 1) is reported after the web
                // dialog has been asked to show.
                finish();
                // The web survey dialog reports to DialogRouterFragment's listener.
                DialogRouterFragment.onActionListener = onActionListener;
                WebViewDialogFragment.showDialog(getIntent().getStringExtra("url"));
                if (onActionListener != null) {
                    onActionListener.onResult(SurveyResultStatus.OPEN.value());
                }
            }
        });

        // Runs on each global layout of the window and stretches the shorter button to the taller
        // one's height. For example, left 40 px and right 64 px set the left button to 64.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                           ViewTreeObserver
                                                                                           .OnGlobalLayoutListener() {
                                                                                               @Override
                                                                                               public void onGlobalLayout() {
                                                                                                   int leftHeight =
                                                                                                           tvFuncLeft
                                                                                                                   .getHeight();
                                                                                                   int rightHeight =
                                                                                                           tvFuncRight
                                                                                                                   .getHeight();
                                                                                                   // When the heights are equal, including both 0
                                                                                                   // before layout, it returns without removing itself,
                                                                                                   // so it checks again on the next layout pass.
                                                                                                   if (leftHeight == rightHeight) {
                                                                                                       return;
                                                                                                   }
                                                                                                   if (leftHeight > rightHeight) {
                                                                                                       ViewGroup.LayoutParams par =
                                                                                                               tvFuncRight.getLayoutParams();
                                                                                                       par.height =
                                                                                                               leftHeight;
                                                                                                       tvFuncRight.setLayoutParams(par);
                                                                                                   } else {
                                                                                                       ViewGroup.LayoutParams par =
                                                                                                               tvFuncLeft.getLayoutParams();
                                                                                                       par.height =
                                                                                                               rightHeight;
                                                                                                       tvFuncLeft.setLayoutParams(par);
                                                                                                   }

                                                                                                   // The listener is removed only after one button has
                                                                                                   // been stretched, so the adjustment happens once.
                                                                                                   getWindow().getDecorView()
                                                                                                           .getViewTreeObserver()
                                                                                                           .removeOnGlobalLayoutListener(this);
                                                                                               }
                                                                                           });
    }

    /**
     * Resolves a string resource in the language from the intent. A missing or empty lang becomes
     * "en" and is then mapped by AppInfoHelper. "zh-CN" and "zh-TW" pick the China and Taiwan
     * locales, and any other mapped value is used as a language code; for example, "fr" gives new
     * Locale("fr").
     */
    private String getLangString(int res) {
        //强制语言
        String lang = getIntent().getStringExtra(LANG);
        if (TextUtils.isEmpty(lang)) {
            lang = "en";
        }
        String forceLang = AppInfoHelper.getCurrentLanguageByMapping(DialogRouterActivity.this, lang);

        //获取res_id的字符串对照表
        Configuration conf = new Configuration(getResources().getConfiguration());
        if (forceLang.equals("zh-CN")) {
            conf.locale = Locale.CHINA;
        } else if (forceLang.equals("zh-TW")) {
            conf.locale = Locale.TAIWAN;
        } else {
            conf.locale = new Locale(forceLang);
        }
        // The resources of a context made for this configuration resolve the string in the chosen
        // locale without recreating the activity or changing its own resources.
        Resources resources = createConfigurationContext(conf).getResources();
        return resources.getString(res);
    }
}
