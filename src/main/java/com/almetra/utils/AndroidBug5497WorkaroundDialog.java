/*
 * Resizes a dialog's content view to the window's visible frame when a soft keyboard appears,
 * driven by a global layout listener registered in assistDialog. Unlike the activity variant, it
 * measures against the view's own height and adds no status bar height. On the next layout pass
 * with an unchanged visible height, it pins the height to that visible height once.
 */
package com.almetra.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 解决虚拟键盘遮挡dialog内容的问题
 */
public class AndroidBug5497WorkaroundDialog {

    public static void assistDialog(View content) {
        new AndroidBug5497WorkaroundDialog(content);
    }

    private View mChildOfContent;  //dialog container的父层view ，即根布局的View
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;
    private int frameLayoutHeight = 0;
    /**
     * Set after each resize-or-restore step so that the next unchanged layout pass runs the
     * follow-up branch once; that branch then clears it.
     */
    private boolean isResizeChild = false;

    private AndroidBug5497WorkaroundDialog(View content) {
        mChildOfContent = content;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    /**
     * softInput可见时，window可见区域缩小，把内容高度相应缩小到可见区域高度；
     * 可见区域不再变化后，恢复为可见区域高度
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: with a view of 1200 px and a visible frame of 700 px, 500 exceeds 300, so
            // the height becomes 700, the visible height.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 如果height差超过4分之一，则认为是出现了键盘
                frameLayoutHeight = frameLayoutParams.height;
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                if (frameLayoutHeight != 0) {
                    frameLayoutParams.height = frameLayoutHeight;
                }
            }
            isResizeChild = true;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        } else if (isResizeChild && (usableHeightNow == usableHeightPrevious)) {
            // Whichever branch ran before, the height ends at the visible frame height.
            frameLayoutParams.height = usableHeightPrevious;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
            isResizeChild = false;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

}
