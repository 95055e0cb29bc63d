package com.almetra.sdk;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;

/**
 * The window's visible frame, which a soft keyboard shrinks: Robolectric has no keyboard and gives
 * a view the display's size, so tests set the frame that a keyboard would leave.
 */
@Implements(Display.class)
public class ShadowVisibleFrame extends ShadowDisplay {
    /** null: the whole display. */
    static Rect visibleFrame;
    @RealObject
    private Display display;

    @Implementation
    protected void getRectSize(Rect outRect) {
        if (visibleFrame != null) {
            outRect.set(visibleFrame);
            return;
        }
        Point size = new Point();
        display.getRealSize(size);
        outRect.set(0, 0, size.x, size.y);
    }
}
