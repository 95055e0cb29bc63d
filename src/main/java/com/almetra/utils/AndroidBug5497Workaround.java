/*
 * Shrinks an activity's content view to the visible window area while a soft keyboard is showing,
 * and restores it afterwards. assistActivity attaches a global layout listener to the first child
 * of android.R.id.content. On each layout pass the visible frame height is compared with the last
 * one, and only a change runs the resize-or-restore step and requestLayout.
 */
package com.almetra.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏模式下界面会被软件盘遮挡，该类解决软件盘弹出时不会遮挡界面
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    /** 可以使用DecorView来替代android.R.id.content来获取整个根View */
    private View mChildOfContent;
    /**
     * Visible height at the last handled change. It starts at 0, so the first layout pass always
     * runs the resize-or-restore step.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    /** 状态栏高度 */
    private int statusBarHeight;
    /** 没有软键盘时frame layout高度 */
    private int frameLayoutHeight = 0;

    /**
     * Activity类(整个application窗口)
     * DecorView：继承FragmentLayout，描述的是整个Window(包括contentpanel,actionbar等),并不适合操作其中View
     *      |
     *  LinearLayout：列表布局；内部有2个子FrameLayout，上面是actionbar，下面contentframeLayout
     *      |
     *   ContentFrameLayout：获得塞入到setContentLayout中view时会用这个View进行填充
     */
    private AndroidBug5497Workaround(Activity activity) {
        try {
            // getIdentifier returns 0 when the dimen is missing, and getDimensionPixelSize(0) then
            // throws, which leaves the status bar height at 0.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            statusBarHeight = 0;
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        // mChildOfContent为content的第一个子view
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();

    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: with a root view of 1920 px and a visible frame of 1000 px, the difference
            // of 920 exceeds 480, so the keyboard counts as shown.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 如果height差超过4分之一，则认为是出现了键盘,因为在出现软件盘的时候布局会去除statusBar和navigate
                // 占用的高度，这里需要把这些高度去掉
                // Saved only once, so a keyboard that changes height while shown keeps the original.
                if (frameLayoutHeight == 0) {
                    frameLayoutHeight = frameLayoutParams.height;
                }
                // This equals the visible height plus the status bar, so with a 72 px status bar
                // the example gives 1000 + 72 = 1072.
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + statusBarHeight;
            } else {
                // keyboard probably just became hidden
                if (frameLayoutHeight != 0) {
                    // A saved MATCH_PARENT value (-1) is nonzero, so it is restored too.
                    frameLayoutParams.height = frameLayoutHeight;
                }
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Height of the window's visible display frame, which shrinks when a keyboard covers part
        // of the window.
        return (r.bottom - r.top);
    }

}
