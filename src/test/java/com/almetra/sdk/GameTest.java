package com.almetra.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.webkit.WebView;

import com.almetra.sdk.view.JavaScriptHandlerImpl;
import com.almetra.sdk.view.PPSActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game activity as Unity does before a game's script calls the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected static final String URL = "https://example.com/survey";
    protected Activity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(PPSActivity.class).setup().get();
    }

    /** Runs a page's bridge call on another thread, as the WebView does, then lets the UI thread catch up. */
    protected static void fromPage(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        ShadowLooper.idleMainLooper();
    }

    /** The bridge object that the page sees as "Almetra". */
    protected static JavaScriptHandlerImpl bridge(WebView webView) {
        return (JavaScriptHandlerImpl) shadowOf(webView).getJavascriptInterface("Almetra");
    }

    protected DialogFragment shown(String tag) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
    }
}
