/*
 * Tracks soft keyboard visibility and height for an activity, and offers static helpers to show,
 * hide and test for the keyboard. The tracking instance registers a global layout listener on the
 * decor view. On every pass the listener compares the visible frame with the decor height and
 * reports the result to a KeyboardListener. removeOnSoftKeyBoardVisibleListener detaches the
 * listener and drops the activity, so add must not be called again on that instance.
 */
package com.almetra.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    private static final String TAG = "KeyboardUtils";
    /**
     * Last measured keyboard height in pixels, or 0 while the keyboard is hidden.
     */
    public int keyboardHeight = 0;
    /**
     * Visibility from the previous layout pass, used to detect the hidden-to-visible transition.
     */
    public boolean isVisiableForLast = false;
    public Activity activity;
    public ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;

    public interface KeyboardListener {
        void onKeyboardVisible(boolean visible, int height);
    }
    public KeyboardUtils(Activity activity) {
        this.activity = activity;
    }

    public void removeOnSoftKeyBoardVisibleListener() {
        // Removes only the listener stored in onGlobalLayoutListener, which is the one from the
        // latest add call.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        activity = null;
    }

    public void addOnSoftKeyBoardVisibleListener(final KeyboardListener listener) {
        // While a keyboard height is recorded, the call returns without registering a listener.
        if (keyboardHeight > 0) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.bottom - rect.top;
                int height = decorView.getHeight();
                // The keyboard counts as shown when under 80% of the decor height is visible; for
                // example, 1100 of 1920 px is about 0.57.
                boolean visible = (double) displayHeight / height < 0.8;

                int statusBarHeight = 0;
                try {
                    // The status bar height is read by reflection from the internal dimen class on
                    // every pass, and any failure leaves it at 0.
                    Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                    Object object = clazz.newInstance();
                    int h = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
                    statusBarHeight = activity.getApplicationContext().getResources().getDimensionPixelSize(h);
                } catch (Exception e) {
                }

                if (visible && visible != isVisiableForLast) {
                    // Computed only on the hidden-to-visible transition: with a 72 px status bar,
                    // 1920 - 1100 - 72 = 748 px.
                    keyboardHeight = height - displayHeight - statusBarHeight;
                }
                isVisiableForLast = visible;
                if (!isVisiableForLast) {
                    keyboardHeight = 0;
                }
                Log.i(TAG, "isVisiableForLast:" + isVisiableForLast);
                Log.i(TAG, "keyboardHeight:" + keyboardHeight);
                if (listener != null) {
                    // Called on every layout pass, not only when visibility changes.
                    listener.onKeyboardVisible(isVisiableForLast, keyboardHeight);
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * 编辑框获取焦点，并显示键盘
     */
    public static void openKeybord(EditText editText, Context mContext) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 编辑框失去焦点，并隐藏键盘
     */
    public static void closeKeybord(EditText editText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the EditText's window token, so the view must be attached to a window for the hide
        // request to apply.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** 对当前获得焦点的view收起键盘 */
    public static void hideInput(Activity activity) {
        // Does nothing when no view in the activity has focus.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 判断软键盘是否占位
     */
    public static boolean isSoftInputShow(Activity activity) {
        // True only when a decor view exists, the keyboard leaves under 80% of it visible (as in
        // the layout listener) and the window has a focused view.
        View decorView = activity.getWindow().peekDecorView();
        // peekDecorView does not create the decor view, so the answer is false until the decor
        // view exists.
        if (decorView == null) {
            return false;
        }
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        return (double) (rect.bottom - rect.top) / decorView.getHeight() < 0.8
                && activity.getWindow().getCurrentFocus() != null;
    }

}
