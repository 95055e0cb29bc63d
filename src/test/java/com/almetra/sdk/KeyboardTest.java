/*
 * Tests the SDK's keyboard helpers by imitating a soft keyboard. A test shrinks
 * ShadowVisibleFrame's frame and dispatches a global layout, as a window does when a keyboard
 * opens. Each test starts with the frame equal to the game's decor view and clears it afterwards,
 * because the frame is a static field that all tests share. Expected keyboard heights leave out
 * the status bar.
 */
package com.almetra.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.almetra.sdk.view.DialogRouterFragment;
import com.almetra.sdk.view.WebViewActivity;
import com.almetra.utils.AndroidBug5497Workaround;
import com.almetra.utils.KeyboardUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowVisibleFrame.class)
public class KeyboardTest extends GameTest {
    private int statusBar;

    @Before
    public void noKeyboard() {
        View decor = game.getWindow().getDecorView();
        ShadowVisibleFrame.visibleFrame = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        // The height is read from the platform's own dimen, so expected values follow the
        // platform's status bar instead of a fixed number.
        statusBar = game.getResources().getDimensionPixelSize(
                game.getResources().getIdentifier("status_bar_height", "dimen", "android"));
    }

    @After
    public void wholeDisplay() {
        ShadowVisibleFrame.visibleFrame = null;
    }

    /** A keyboard leaves this much of the window visible, and the window lays out again. */
    private static void visibleHeight(View view, int height) {
        ShadowVisibleFrame.visibleFrame.bottom = height;
        // Layout listeners run only on a global layout, so one is dispatched by hand; idling then
        // runs whatever they posted to the UI thread.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void webPageHearsBackKeyAndKeyboardHeight() {
        WebViewActivity.showActivity(game, URL);
        Activity activity = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        WebView page = activity.findViewById(R.id.webview);
        // The page is expected to receive a back press as a call to onSurveyPageClose.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:onSurveyPageClose()", shadowOf(page).getLastLoadedUrl());
        int height = activity.getWindow().getDecorView().getHeight();
        visibleHeight(page, height / 2);
        // For a 1000-pixel window half visible with a 50-pixel status bar, the page is told 450.
        assertEquals("javascript:Keyboard.displayHeight('" + (height - height / 2 - statusBar) + "')",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void keyboardShowsBelowFourFifthsOfTheWindow() {
        View decor = game.getWindow().getDecorView();
        int height = decor.getHeight();
        List<String> heard = new ArrayList<>();
        KeyboardUtils keyboard = new KeyboardUtils(game);
        keyboard.addOnSoftKeyBoardVisibleListener((visible, keyboardHeight) -> heard.add(visible + ":" + keyboardHeight));
        int atThreshold = height * 4 / 5;
        // For height 1000 the steps are 800 (exactly four fifths, no keyboard) then 799. For
        // height 1001, four fifths is 800.8, so the first step is 801, the first whole height not
        // below it.
        visibleHeight(decor, atThreshold + (height % 5 == 0 ? 0 : 1));
        visibleHeight(decor, atThreshold - 1);
        visibleHeight(decor, atThreshold - 100);
        visibleHeight(decor, height);
        int shown = height - (atThreshold - 1) - statusBar;
        // The first layout already reports hidden. The deeper shrink repeats the height first
        // measured instead of a new one.
        assertEquals(List.of("false:0", "true:" + shown, "true:" + shown, "false:0"), heard);
        keyboard.removeOnSoftKeyBoardVisibleListener();
        visibleHeight(decor, atThreshold - 1);
        // After removal, a shrink that would report a keyboard adds nothing.
        assertEquals(4, heard.size());
    }

    @Test
    public void keyboardOpensClosesAndHides() {
        EditText field = new EditText(game);
        game.setContentView(field);
        InputMethodManager input = (InputMethodManager) game.getSystemService(Activity.INPUT_METHOD_SERVICE);
        KeyboardUtils.openKeybord(field, game);
        assertTrue(field.isFocused());
        // isSoftInputShow is expected to follow the visible frame, not the input method: the
        // keyboard opened above counts only after the frame shrinks.
        assertFalse(KeyboardUtils.isSoftInputShow(game));
        View decor = game.getWindow().getDecorView();
        visibleHeight(decor, decor.getHeight() / 2);
        assertTrue(KeyboardUtils.isSoftInputShow(game));
        input.showSoftInput(field, 0);
        KeyboardUtils.closeKeybord(field, game);
        assertFalse(shadowOf(input).isSoftInputVisible());
        input.showSoftInput(field, 0);
        // The current focus is set by hand because hideInput is given only the activity, not a
        // view.
        shadowOf(game).setCurrentFocus(field);
        KeyboardUtils.hideInput(game);
        assertFalse(shadowOf(input).isSoftInputVisible());
    }

    @Test
    public void activityContentShrinksWhileTheKeyboardShows() {
        View content = new View(game);
        game.setContentView(content);
        AndroidBug5497Workaround.assistActivity(game);
        int root = game.getWindow().getDecorView().getHeight();
        visibleHeight(content, root - root / 4);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().height);
        // With root 1000 the content keeps MATCH_PARENT at 750 visible, and at 749 visible it
        // becomes 749 plus the status bar. Resizing starts once more than a quarter of the window
        // is covered.
        visibleHeight(content, root - root / 4 - 1);
        assertEquals(root - root / 4 - 1 + statusBar, content.getLayoutParams().height);
        visibleHeight(content, root / 2);
        assertEquals(root / 2 + statusBar, content.getLayoutParams().height);
        visibleHeight(content, root);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().height);
    }

    @Test
    public void surveyDialogContentShrinksWhileTheKeyboardShows() {
        DialogRouterFragment.showDialog(URL, "en", false, status -> { });
        shown("dialog").getView().findViewById(R.id.tv_func_right).performClick();
        DialogFragment survey = shown("webview");
        View content = survey.getView();
        int full = content.getHeight();
        visibleHeight(content, full / 2);
        // Unlike the activity case, the dialog's content gets the visible height with no status
        // bar added.
        assertEquals(full / 2, content.getLayoutParams().height);
        visibleHeight(content, full);
        assertEquals(full, content.getLayoutParams().height);
    }
}
