/*
 * Shows the survey invitation as a full-screen, undimmed dialog over the current Unity activity.
 * showDialog stores the result listener in a static field and passes the url, language, bonus flag
 * and dialog type as fragment arguments. onCreateView sizes the dialog window, inflates the layout
 * and wires up the invitation. The title depends on the bonus flag; the left button reports NEXT
 * and dismisses, and the right button reports OPEN, dismisses and opens WebViewDialogFragment with
 * the url. A layout listener on the host activity evens out the button heights, and every text
 * comes from getLangString in the forced language.
 */
package com.almetra.sdk.view;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.almetra.sdk.R;
import com.almetra.sdk.constant.SurveyResultStatus;
import com.almetra.sdk.utils.ImmersiveUtils;
import com.almetra.unity.AppInfoHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class DialogRouterFragment extends DialogFragment {
    /**
     * Root of the inflated layout. It is set in onCreateView before initInviteSurveyDialog runs,
     * because every child view is looked up through it.
     */
    private View view;
    /**
     * Static, so it outlives the fragment instance; DialogRouterActivity also assigns it before
     * opening the web survey dialog. Each showDialog call replaces it.
     */
    public static WebViewActivity.OnActionListener onActionListener;
    /**
     * Argument key for the bonus flag that chooses which title text is shown.
     */
    public static final String HAS_BONUS = "has_bonus";
    public static String TYPE_DIALOG = "type_dialog";
    /**
     * Same key and value as in DialogRouterActivity. Any other type in the arguments hides the
     * panel.
     */
    public static int DIALOG_INVITE_SURVEY = 1000;
    /**
     * Argument key for the language code that getLangString reads.
     */
    public static final String LANG = "lang";

    /**
     * 展示调查的小窗口POPwindow.
     *
     * @param url
     * @param lang             语言
     * @param onActionListener
     */
    public static void showDialog(String url, String lang, boolean hasBonus, WebViewActivity.OnActionListener onActionListener) {
        // Only the listener bypasses the arguments bundle. The framework keeps the bundle if the
        // fragment is recreated, while the static field keeps whatever the last call set.
        DialogRouterFragment.onActionListener = onActionListener;
        DialogRouterFragment dialog = new DialogRouterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString(LANG, lang);
        bundle.putBoolean(HAS_BONUS, hasBonus);
        bundle.putInt(TYPE_DIALOG, DIALOG_INVITE_SURVEY);
        dialog.setArguments(bundle);
        // The dialog is shown through the current Unity activity's FragmentManager under the tag
        // "dialog". show commits a fragment transaction, so the dialog appears after this method
        // returns.
        dialog.show(UnityPlayer.currentActivity.getFragmentManager(), "dialog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after the dialog window exists, and sets dimAmount to 0 so the
        // screen behind the dialog is not darkened.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0f;
        window.setAttributes(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must come before the dialog's content view is set, which happens after onCreateView
        // returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();

        // A transparent background and zero decor padding let the layout reach the window edges,
        // and the dialog window fills the screen in both width and height.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The cutout field exists only from API 28. SHORT_EDGES lets the window extend into a
        // cutout on the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(layoutParams);
        // Applied here and again in onResume, so the immersive settings are restored each time the
        // dialog resumes.
        ImmersiveUtils.immersive(getDialog());
        // attachToRoot is false because DialogFragment attaches the returned view to the dialog
        // itself.
        view = inflater.inflate(R.layout.pps_u_dialog_router_activity, container, false);
        // Must run after the inflate, since it reads view.
        initInviteSurveyDialog();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ImmersiveUtils.immersive(getDialog());
    }

    /**
     * 初始化邀请调查dialog
     */
    private void initInviteSurveyDialog() {
        // Arguments are set only by showDialog. A missing type reads as 0, which hides the panel
        // and leaves the buttons unwired.
        int typeDialog = getArguments().getInt(TYPE_DIALOG, 0);
        // A missing flag reads as false, which selects the no-bonus title.
        boolean hasBonus = getArguments().getBoolean(HAS_BONUS, false);
        View mDialogInviteSurvey = view.findViewById(R.id.layout_invite_survey);
        if (typeDialog != DIALOG_INVITE_SURVEY) {
            mDialogInviteSurvey.setVisibility(View.GONE);
            return;
        }
        mDialogInviteSurvey.setVisibility(View.VISIBLE);
        TextView mTextTitle = view.findViewById(R.id.tv_title);
        final TextView tvFuncLeft = view.findViewById(R.id.tv_func_left);
        final TextView tvFuncRight = view.findViewById(R.id.tv_func_right);
        if (hasBonus) {
            mTextTitle.setText(getLangString(R.string.dialog_title_invite_survey_has_bonus));
        } else {
            mTextTitle.setText(getLangString(R.string.dialog_title_invite_survey_has_not_bonus));
        }
        tvFuncLeft.setText(getLangString(R.string.next));
        tvFuncRight.setText(getLangString(R.string.ok));
        // Reports NEXT (code 0), then dismisses the dialog.
        tvFuncLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onResult(SurveyResultStatus.NEXT.value());
                }
                dismiss();
            }
        });
        tvFuncRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OPEN (code 1) is reported before the dialog is dismissed and the web survey
                // opened. The static onActionListener stays as showDialog set it.
                if (onActionListener != null) {
                    onActionListener.onResult(SurveyResultStatus.OPEN.value());
                }
                dismiss();
                // getArguments still returns the bundle after dismiss, so the url is available
                // here.
                WebViewDialogFragment.showDialog(getArguments().getString("url"));
            }
        });

        // Registered on the host activity's decor view. The shorter button is stretched to the
        // taller one's height, e.g. 40 px and 64 px both become 64. It waits while both heights
        // are 0 (the dialog not laid out yet), then removes itself, equal heights or not.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new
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
                                                                                                                 if (leftHeight == 0 && rightHeight == 0) {
                                                                                                                     return;
                                                                                                                 }
                                                                                                                 if (leftHeight > rightHeight) {
                                                                                                                     ViewGroup.LayoutParams
                                                                                                                             par =
                                                                                                                             tvFuncRight.getLayoutParams();
                                                                                                                     par.height =
                                                                                                                             leftHeight;
                                                                                                                     tvFuncRight.setLayoutParams(par);
                                                                                                                 } else if (leftHeight < rightHeight) {
                                                                                                                     ViewGroup.LayoutParams
                                                                                                                             par =
                                                                                                                             tvFuncLeft.getLayoutParams();
                                                                                                                     par.height =
                                                                                                                             rightHeight;
                                                                                                                     tvFuncLeft.setLayoutParams(par);
                                                                                                                 }

                                                                                                                 // Each step of the getActivity() chain is checked in
                                                                                                                 // turn. A fragment that is already detached, for
                                                                                                                 // example after a quick dismiss, returns early here
                                                                                                                 // instead of throwing, and the listener then stays
                                                                                                                 // registered.
                                                                                                                 if (getActivity() ==
                                                                                                                         null) {
                                                                                                                     return;
                                                                                                                 }
                                                                                                                 if (getActivity()
                                                                                                                         .getWindow() ==
                                                                                                                         null) {
                                                                                                                     return;
                                                                                                                 }
                                                                                                                 if (getActivity()
                                                                                                                         .getWindow()
                                                                                                                         .getDecorView() ==
                                                                                                                         null) {
                                                                                                                     return;
                                                                                                                 }
                                                                                                                 if (getActivity()
                                                                                                                         .getWindow()
                                                                                                                         .getDecorView()
                                                                                                                         .getViewTreeObserver() ==
                                                                                                                         null) {
                                                                                                                     return;
                                                                                                                 }
                                                                                                                 getActivity()
                                                                                                                         .getWindow()
                                                                                                                         .getDecorView()
                                                                                                                         .getViewTreeObserver()
                                                                                                                         .removeOnGlobalLayoutListener(this);
                                                                                                             }
                                                                                                         });
    }

    /**
     * Reads the lang argument and resolves a string resource in that language. An empty or missing
     * lang becomes "en" before AppInfoHelper maps it. "zh-CN" and "zh-TW" become the China and
     * Taiwan locales, and any other value becomes a plain language locale; for example, "ja" gives
     * new Locale("ja"). It needs an attached activity, which holds here because it is called from
     * onCreateView.
     */
    private String getLangString(int res) {
        //强制语言
        String lang = getArguments().getString(LANG);
        if (TextUtils.isEmpty(lang)) {
            lang = "en";
        }
        String forceLang = AppInfoHelper.getCurrentLanguageByMapping(getActivity(), lang);

        //获取res_id的字符串对照表
        Configuration conf = new Configuration(getResources().getConfiguration());
        if (forceLang.equals("zh-CN")) {
            conf.locale = Locale.CHINA;
        } else if (forceLang.equals("zh-TW")) {
            conf.locale = Locale.TAIWAN;
        } else {
            conf.locale = new Locale(forceLang);
        }
        // Resources of a context made for this configuration return the string in the forced
        // locale, and the activity's own resources keep theirs.
        Resources resources = getActivity().createConfigurationContext(conf).getResources();
        return resources.getString(res);
    }
}
