/*
 * Robolectric tests for the SDK's Unity-facing helpers, run against the shared game activity and
 * page-calling support inherited from GameTest. They cover toasts, opening links in an outside
 * browser, app and device info, language mapping, cache paths, JSON parsing, log switches,
 * permission checks and typed local storage. Per-test Config qualifiers set locale and screen
 * size, and tests that change static or global state restore it in finally blocks.
 */
package com.almetra.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.almetra.sdk.unity.PPSNativeUtils;
import com.almetra.sdk.utils.LocalStorage;
import com.almetra.sdk.utils.PermissionsChecker;
import com.almetra.unity.AppInfoHelper;
import com.almetra.unity.CacheHelper;
import com.almetra.unity.DeviceInfoHelper;
import com.almetra.unity.JSONObjectHelper;
import com.almetra.utils.LogUtils;
import com.almetra.utils.WebViewUtils;
import com.pellatro.android.BuildConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnityHelpersTest extends GameTest {

    @Test
    public void gameActivityBecomesTheCurrentActivity() {
        // The SDK's helpers find their activity through UnityPlayer.currentActivity, so the other
        // tests rely on the game being registered there.
        assertSame(game, UnityPlayer.currentActivity);
    }

    @Test
    public void toastFromAnyThreadReusesOneToast() throws Exception {
        fromPage(() -> PPSNativeUtils.showToast("first"));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("first", ShadowToast.getTextOfLatestToast());
        PPSNativeUtils.showToast("second");
        // The second call comes from the test thread, so queued main-looper work is run before
        // checking that the same Toast object now shows the new text.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksOpenOutside() {
        PPSNativeUtils.openBrowser("https://example.com/a");
        WebViewUtils.showURL((Context) game, "https://example.com/b");
        // The URLs are listed in reverse call order, so the first intent checked is the one from
        // showURL, the later call.
        for (String url : new String[]{"https://example.com/b", "https://example.com/a"}) {
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(url), intent.getData());
        }
    }

    @Test
    public void appInfoComesFromTheManifest() {
        assertEquals(BuildConfig.VERSION_NAME, AppInfoHelper.getAppVersionName());
        assertEquals(BuildConfig.VERSION_CODE, AppInfoHelper.getAppVersionCode());
        assertEquals(BuildConfig.APPLICATION_ID, AppInfoHelper.getPackageName());
        // Without a Config qualifier the test locale is English.
        assertEquals("en", AppInfoHelper.getCurrentLanguage());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void languagesMapToTheirTags() {
        assertEquals("zh-CN", AppInfoHelper.getCurrentLanguage());
        // An explicit tag with a known mapping passes through unchanged, while an unmapped
        // language such as French falls back to "en".
        assertEquals("zh-TW", AppInfoHelper.getCurrentLanguageByMapping(game, "zh-TW"));
        assertEquals("en", AppInfoHelper.getCurrentLanguageByMapping(game, "fr"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseOutsideChinaMapsToTraditional() {
        assertEquals("zh-TW", AppInfoHelper.getCurrentLanguage());
    }

    @Test
    @Config(qualifiers = "fr-w400dp-h600dp-mdpi")
    public void deviceInfo() {
        // At mdpi one dp is one pixel, so the 400dp by 600dp qualifier gives a 400x600 display.
        assertEquals("400x600", DeviceInfoHelper.getDeviceDisplay());
        assertEquals("", DeviceInfoHelper.getADID());
        assertEquals("fr", DeviceInfoHelper.getLanguage());
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            // Kolkata is UTC+5:30, so an expected value of 5 shows the offset is reported in whole
            // hours with the half hour dropped.
            assertEquals(5, DeviceInfoHelper.getTimeZoneOffset());
        } finally {
            // TimeZone's default is JVM-wide, so it is put back for later tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void cacheDirAndJson() {
        assertEquals(game.getCacheDir().getAbsolutePath(), CacheHelper.getCacheDirAbsolutePath());
        assertEquals(1, JSONObjectHelper.create("{\"a\":1}").optInt("a"));
        // Invalid text and null both give null instead of throwing.
        assertNull(JSONObjectHelper.create("not json"));
        assertNull(JSONObjectHelper.create(null));
    }

    @Test
    public void logUtilsSwitches() {
        // Debug output starts hidden; info shows; verbose shows once debug mode is on; error is
        // hidden once logging is disabled.
        try {
            LogUtils.d("LogTest", "debug hidden");
            LogUtils.i("LogTest", "info");
            LogUtils.setDebugModel(true);
            LogUtils.v("LogTest", "verbose");
            LogUtils.setEnabel(false);
            LogUtils.e("LogTest", "error hidden");
        } finally {
            // The switches are static, so they are reset even if a call throws, leaving other
            // tests with default logging.
            LogUtils.setEnabel(true);
            LogUtils.setDebugModel(false);
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogTest")) {
            // The type and message are joined so one string checks both; Log.INFO is 4, giving
            // "4[PPS]info".
            logged.add(item.type + item.msg);
        }
        assertEquals(List.of(Log.INFO + "[PPS]info", Log.VERBOSE + "[PPS]verbose"), logged);
    }

    @Test
    public void permissionsChecker() {
        assertTrue(PermissionsChecker.lacksPermissions(game, WRITE_EXTERNAL_STORAGE));
        shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertFalse(PermissionsChecker.lacksPermissions(game, WRITE_EXTERNAL_STORAGE));
        // True because CAMERA is still ungranted, so one missing permission is enough.
        assertTrue(PermissionsChecker.lacksPermissions(game, WRITE_EXTERNAL_STORAGE, CAMERA));
        // With no permissions asked for, nothing can be lacking.
        assertFalse(PermissionsChecker.lacksPermissions(game));
    }

    @Test
    public void localStorageTypedValues() {
        LocalStorage storage = new LocalStorage(game, "test_store");
        assertFalse(storage.keyExists("int"));
        // Missing keys read as 0 and "" rather than null.
        assertEquals(0, (int) storage.readInt("int"));
        assertEquals("", storage.readString("string"));
        storage.writeInt("int", 7);
        // 1L << 40 is 1099511627776, beyond int range, so this checks longs are stored without
        // truncation.
        storage.writeLong("long", 1L << 40);
        storage.writeBoolean("boolean", true);
        storage.writeString("string", "text");
        // A fresh instance with the same name must see the values, showing they are persisted
        // rather than held in the object.
        LocalStorage again = new LocalStorage(game, "test_store");
        assertTrue(again.keyExists("int"));
        assertEquals(7, (int) again.readInt("int"));
        assertEquals(1L << 40, (long) again.readLong("long"));
        assertTrue(again.readBoolean("boolean"));
        assertEquals("text", again.readString("string"));
        // Exactly the four keys written above are stored.
        assertEquals(4, again.getAll().size());
    }
}
