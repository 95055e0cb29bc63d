/*
 * Runs the SDK under Robolectric as a game's script would. It sets up the game activity, asks for
 * device ids, stores a task and prints app and device details. It then walks the survey from
 * invitation to web page and ends it through the page's bridge. Each step prints its result
 * instead of asserting, so the output shows whether the SDK behaved.
 */
package com.almetra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.almetra.sdk.PPSUDIDCreater;
import com.almetra.sdk.R;
import com.almetra.sdk.task.GPCTaskManager;
import com.almetra.sdk.view.DialogRouterFragment;
import com.almetra.sdk.view.JavaScriptHandlerImpl;
import com.almetra.sdk.view.PPSActivity;
import com.almetra.unity.AppInfoHelper;
import com.almetra.unity.DeviceInfoHelper;
import com.almetra.utils.GPCExcutor;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/**
 * The start: does Unity's part (the game activity), then calls the SDK as a game's script does and
 * prints what comes back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * The JUnit runner only launches the run; with no assertions, the run fails only on an
     * exception.
     */
    @Test
    public void run() throws Exception {
        // setup() drives the activity through create, start and resume, so all the work of those
        // callbacks is done before the SDK calls below.
        Activity game = Robolectric.buildActivity(PPSActivity.class).setup().get();
        System.out.println("game activity: " + UnityPlayer.currentActivity);

        System.out.println("device id (forced UUID): " + new PPSUDIDCreater().create(true));
        System.out.println("device id (ADID):        " + new PPSUDIDCreater().create(false));
        // Asking for the ADID a second time shows whether the id is kept between calls.
        System.out.println("device id (ADID) again:  " + new PPSUDIDCreater().create(false));

        new GPCTaskManager().addTask(game, "survey", "finish", new JSONObject("{\"score\":5}"));
        CountDownLatch written = new CountDownLatch(1);
        // The executor runs one task at a time in order, so this latch opens only after everything
        // queued before it has run. Reading the task files after await therefore sees any write
        // made through that executor.
        GPCExcutor.TaskExecutor.instance().execute(written::countDown);
        written.await();
        for (File task : new File(game.getExternalFilesDir(null), "task/survey").listFiles()) {
            System.out.println("task file " + task + ": " + new String(Files.readAllBytes(task.toPath())));
        }

        System.out.println("app: " + AppInfoHelper.getPackageName() + " " + AppInfoHelper.getAppVersionName()
                + "/" + AppInfoHelper.getAppVersionCode() + ", language " + AppInfoHelper.getCurrentLanguage());
        System.out.println("device: " + DeviceInfoHelper.getBrand() + " " + DeviceInfoHelper.getModel()
                + ", display " + DeviceInfoHelper.getDeviceDisplay() + ", Android " + DeviceInfoHelper.getOsVersionName()
                + ", ADID \"" + DeviceInfoHelper.getADID() + "\"");

        DialogRouterFragment.showDialog("https://example.com/survey", "en", true,
                status -> System.out.println("survey result: " + status));
        // Idling the main looper runs the posted fragment work, so the fragment can then be found
        // by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment invite = (DialogFragment) game.getFragmentManager().findFragmentByTag("dialog");
        TextView title = invite.getView().findViewById(R.id.tv_title);
        System.out.println("invitation shown: \"" + title.getText() + "\"");
        // tv_func_right is the invitation's OK button; clicking it replaces the invitation with
        // the web survey tagged webview.
        invite.getView().findViewById(R.id.tv_func_right).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment survey = (DialogFragment) game.getFragmentManager().findFragmentByTag("webview");
        WebView page = survey.getView().findViewById(R.id.webview);
        System.out.println("web survey shown: " + shadowOf(page).getLastLoadedUrl());
        ((JavaScriptHandlerImpl) shadowOf(page).getJavascriptInterface("Almetra")).surveyComplete();
    }
}
