/*
 * Drives the survey flow that the game shows. An invitation, as a dialog fragment or as its own
 * activity, reports a status from its buttons and opens the web survey, which runs as a dialog
 * fragment tagged webview or as WebViewActivity. Every reported status is collected in results,
 * and the tests fix the values: 0 for Next, 1 for OK, 3 when the page reports completion, 2 when
 * it quits, and 4 when it closes the page or the close button is pressed. Bridge calls run on
 * their own thread through fromPage, as they do from a real page.
 */
package com.almetra.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.almetra.sdk.utils.Constant;
import com.almetra.sdk.view.DialogRouterActivity;
import com.almetra.sdk.view.DialogRouterFragment;
import com.almetra.sdk.view.JavaScriptHandlerImpl;
import com.almetra.sdk.view.WebViewActivity;
import com.almetra.unity.UserAgentHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SurveyDialogTest extends GameTest {
    /**
     * Only these three flags are checked, masked out of the full value, so any other flags the
     * screens set do not matter.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
    private final List<Integer> results = new ArrayList<>();

    @After
    public void clearUserAgent() {
        // The user agent is static state, so a value one test sets would otherwise reach later
        // tests.
        UserAgentHelper.setUserAgent(null);
    }

    private DialogFragment invite(String lang, boolean hasBonus) {
        DialogRouterFragment.showDialog(URL, lang, hasBonus, results::add);
        return shown("dialog");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The layout listeners that the game's window holds. */
    private int gameLayoutListeners() {
        // The field is private, so it is read by reflection; a null value is counted as no
        // listeners.
        Object listeners = ReflectionHelpers.getField(game.getWindow().getDecorView().getViewTreeObserver(),
                "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : ReflectionHelpers.<Integer>callInstanceMethod(listeners, "size");
    }

    /** The invitation's OK, as the game's player opens the web survey. */
    private DialogFragment openSurvey() {
        invite("en", true).getView().findViewById(R.id.tv_func_right).performClick();
        return shown("webview");
    }

    private static WebView page(DialogFragment survey) {
        return survey.getView().findViewById(R.id.webview);
    }

    /** The page sets the nav bar's title and colour and hides its close button. */
    private static void pageSetsNavBar(JavaScriptHandlerImpl bridge, View root) throws InterruptedException {
        fromPage(() -> {
            bridge.setTitle("Survey");
            bridge.setNavBarBackGround("#FF7001");
            bridge.setNavBarCloseButton(false);
        });
        assertEquals("Survey", text(root, R.id.tv_nav_title));
        assertEquals(0xFFFF7001, ((ColorDrawable) root.findViewById(R.id.layout_nav_bar).getBackground()).getColor());
        assertEquals(View.GONE, root.findViewById(R.id.tv_nav_close).getVisibility());
    }

    @Test
    public void invitationNextGivesZeroAndOkOpensTheSurvey() {
        int listeners = gameLayoutListeners();
        DialogFragment next = invite("en", true);
        assertEquals("Take a short survey and get a reward!", text(next.getView(), R.id.tv_title));
        next.getView().findViewById(R.id.tv_func_left).performClick();
        // Called here only to idle the main looper, so the dismissal takes effect.
        shown("dialog");
        assertFalse(next.isAdded());
        // The invitation must leave no layout listener behind on the game's window once it closes.
        assertEquals(listeners, gameLayoutListeners());

        DialogFragment ok = invite("en", true);
        ok.getView().findViewById(R.id.tv_func_right).performClick();
        DialogFragment survey = shown("webview");
        assertFalse(ok.isAdded());
        assertEquals(URL, shadowOf(page(survey)).getLastLoadedUrl());
        assertEquals(List.of(0, 1), results);
    }

    @Test
    public void invitationTextFollowsTheForcedLanguageAndBonus() {
        // The forced language and the bonus flag choose the texts, but the game's own locale and
        // its default strings must stay as they were, as the later checks show.
        Locale gameLocale = game.getResources().getConfiguration().locale;
        View view = invite("zh-CN", false).getView();
        assertEquals("您愿意参与一份简短的问卷调查，帮助我们改进游戏吗？", text(view, R.id.tv_title));
        assertEquals("下次再说", text(view, R.id.tv_func_left));
        view = invite("zh-TW", true).getView();
        assertEquals("參與一份簡短的問卷調查，即可獲得獎勵！", text(view, R.id.tv_title));
        assertEquals("確定", text(view, R.id.tv_func_right));
        assertEquals(gameLocale, game.getResources().getConfiguration().locale);
        assertEquals("OK", game.getString(R.string.ok));
        // For ja the test expects the default English OK.
        assertEquals("OK", text(invite("ja", true).getView(), R.id.tv_func_right));
    }

    @Test
    public void invitationActivityListenerHearsTheSurvey() throws Exception {
        DialogRouterActivity.showActivity(URL, "zh-TW", results::add);
        Intent started = shadowOf(game).getNextStartedActivity();
        Activity invite = Robolectric.buildActivity(DialogRouterActivity.class, started).setup().get();
        assertEquals("您願意參與一份簡短的問卷調查嗎？", text(invite.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("OK", game.getString(R.string.ok));
        invite.findViewById(R.id.tv_func_right).performClick();
        // OK finishes the invitation activity and opens the web survey as a fragment on the game
        // activity, tagged webview.
        assertTrue(invite.isFinishing());
        JavaScriptHandlerImpl bridge = bridge(page(shown("webview")));
        fromPage(bridge::surveyQuit);
        // The listener passed to showActivity is the one the survey reports to.
        assertEquals(List.of(1, 2), results);

        DialogRouterActivity.showActivity(URL, results::add);
        DialogRouterActivity.showActivity(game, URL, results::add);
        // The overloads without a language and with an explicit activity both pass the URL as the
        // url extra and show the invitation layout.
        for (int i = 0; i < 2; i++) {
            started = shadowOf(game).getNextStartedActivity();
            assertEquals(URL, started.getStringExtra("url"));
            invite = Robolectric.buildActivity(DialogRouterActivity.class, started).setup().get();
            assertEquals(View.VISIBLE, invite.findViewById(R.id.layout_invite_survey).getVisibility());
        }
    }

    @Test
    public void invitationWithoutDialogTypeShowsNothing() {
        Intent intent = new Intent(game, DialogRouterActivity.class).putExtra("url", URL);
        Activity invite = Robolectric.buildActivity(DialogRouterActivity.class, intent).setup().get();
        // An intent carrying only the URL shows no invitation, so the url extra alone is not
        // enough for the router to show anything.
        assertEquals(View.GONE, invite.findViewById(R.id.layout_invite_survey).getVisibility());
    }

    @Test
    public void webSurveyDialogReportsPageResults() throws Exception {
        // Set before the survey opens; the page is expected to use it as its user agent.
        UserAgentHelper.setUserAgent("Game/1.0");
        DialogFragment survey = openSurvey();
        WebView page = page(survey);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        assertEquals("Game/1.0", page.getSettings().getUserAgentString());
        // A full back key press, down then up, is expected to leave the survey showing.
        survey.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        survey.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(survey.getDialog().isShowing());

        // Completion reports 3 but leaves the dialog open; quit reports 2 and closes it.
        fromPage(bridge(page)::surveyComplete);
        assertTrue(survey.isAdded());
        fromPage(bridge(page)::surveyQuit);
        assertFalse(survey.isAdded());
        survey = openSurvey();
        fromPage(bridge(page(survey))::closeWebView);
        assertFalse(survey.isAdded());
        // The list traces both rounds: OK 1, complete 3, quit 2, then the second invitation's OK 1
        // and closeWebView 4.
        assertEquals(List.of(1, 3, 2, 1, 4), results);
    }

    @Test
    public void dialogBridgeActsOnNavBarAndOpensPages() throws Exception {
        DialogFragment survey = openSurvey();
        View view = survey.getView();
        JavaScriptHandlerImpl bridge = bridge(page(survey));
        pageSetsNavBar(bridge, view);

        // Inside the chooser's wrapped intent, the shared text is the content, a newline and the
        // image URL.
        fromPage(() -> bridge.share("Title", "Content", "https://example.com/i.png", ""));
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Content\nhttps://example.com/i.png", share.getStringExtra(Intent.EXTRA_TEXT));
        fromPage(() -> bridge.web("https://example.com/w"));
        // web starts an activity with the URL as the intent's data.
        assertEquals(Uri.parse("https://example.com/w"), shadowOf(game).getNextStartedActivity().getData());

        // MODE_STAY opens a second survey dialog on top and keeps the first. The default mode,
        // called from that second page, closes it before opening the next.
        fromPage(() -> bridge.turnTo("https://example.com/stay", Constant.MODE_STAY));
        DialogFragment stay = shown("webview");
        assertNotSame(survey, stay);
        assertEquals("https://example.com/stay", shadowOf(page(stay)).getLastLoadedUrl());
        assertTrue(survey.isAdded());
        fromPage(() -> bridge(page(stay)).turnTo("https://example.com/next"));
        assertFalse(stay.isAdded());
        assertEquals("https://example.com/next", shadowOf(page(shown("webview"))).getLastLoadedUrl());

        fromPage(() -> bridge.setNavBarCloseButton(true));
        view.findViewById(R.id.tv_nav_close).performClick();
        shown("webview");
        assertFalse(survey.isAdded());
        // The close button, shown again by the page, closes the first survey and reports 4 after
        // OK's 1; the turned pages added nothing.
        assertEquals(List.of(1, 4), results);
    }

    @Test
    public void pageActivityBridgeActsOnNavBarAndOpensPages() throws Exception {
        UserAgentHelper.setUserAgent("Game/1.0");
        // This call only registers the results listener; the page activity's close button reports
        // to it, as the last check shows.
        DialogRouterActivity.showActivity(URL, results::add);
        WebViewActivity.showActivity(game, URL);
        Activity activity = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        WebView page = activity.findViewById(R.id.webview);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        assertEquals("Game/1.0", page.getSettings().getUserAgentString());
        JavaScriptHandlerImpl bridge = bridge(page);
        pageSetsNavBar(bridge, activity.getWindow().getDecorView());

        fromPage(() -> bridge.share("Title", "Content", "", ""));
        // Intents now come from the page activity; with an empty image URL, the text is the
        // content alone.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Content", share.getStringExtra(Intent.EXTRA_TEXT));
        fromPage(() -> bridge.web("https://example.com/w"));
        assertEquals(Uri.parse("https://example.com/w"), shadowOf(activity).getNextStartedActivity().getData());

        fromPage(() -> bridge.turnTo("https://example.com/stay", Constant.MODE_STAY));
        // In the page activity, MODE_STAY starts another WebViewActivity with the URL extra and
        // stays open, while the default mode starts one and finishes this one.
        Intent turned = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), turned.getComponent().getClassName());
        assertEquals("https://example.com/stay", turned.getStringExtra(WebViewActivity.URL));
        assertFalse(activity.isFinishing());
        fromPage(() -> bridge.turnTo("https://example.com/next"));
        assertEquals("https://example.com/next", shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.URL));
        assertTrue(activity.isFinishing());
        // Opening pages reports nothing.
        assertEquals(List.of(), results);

        // The page started in stay mode is built so the test can show that its close button also
        // finishes it and reports 4.
        activity = Robolectric.buildActivity(WebViewActivity.class, turned).setup().get();
        activity.findViewById(R.id.tv_nav_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of(4), results);
    }

    @Test
    public void screensAreImmersive() {
        // Both dialogs are checked on their own windows, because a dialog has a window separate
        // from the activity's.
        DialogFragment invite = invite("en", false);
        assertEquals(IMMERSIVE, invite.getDialog().getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
        DialogFragment survey = openSurvey();
        assertEquals(IMMERSIVE, survey.getDialog().getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
        Activity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(game, WebViewActivity.class).putExtra(WebViewActivity.URL, URL)).setup().get();
        assertEquals(IMMERSIVE, page.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
        // Only the activity is checked for the cutout setting.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                page.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
