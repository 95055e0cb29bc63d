/*
 * Checks that GPCTaskManager saves each added task as its own JSON file under task/<business> in
 * the app's external files folder, in the order added, and stores null data as an empty object or
 * array.
 */
package com.almetra.sdk;

import com.almetra.sdk.task.GPCTaskManager;
import com.almetra.utils.GPCExcutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GPCTaskManagerTest extends GameTest {

    private JSONObject[] savedTasks(String business) throws Exception {
        CountDownLatch written = new CountDownLatch(1);
        // The shared executor is single-threaded, so once this marker runs, every write queued on
        // it earlier has finished.
        GPCExcutor.TaskExecutor.instance().execute(written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));
        File[] files = new File(game.getExternalFilesDir(null), "task/" + business).listFiles();
        // File names are numbers, so they are sorted numerically: listFiles gives no order, and a
        // text sort would put 10 before 9.
        Arrays.sort(files, Comparator.comparingLong(file -> Long.parseLong(file.getName())));
        JSONObject[] tasks = new JSONObject[files.length];
        for (int i = 0; i < files.length; i++) {
            tasks[i] = new JSONObject(new String(Files.readAllBytes(files[i].toPath())));
        }
        return tasks;
    }

    @Test
    public void everyTaskAddedKeepsItsOwnFileInOrder() throws Exception {
        GPCTaskManager manager = new GPCTaskManager();
        for (int i = 0; i < 5; i++) {
            manager.addTask(game, "survey", "finish", new JSONObject().put("n", i));
        }
        JSONObject[] tasks = savedTasks("survey");
        assertEquals(5, tasks.length);
        for (int i = 0; i < 5; i++) {
            assertEquals("survey", tasks[i].getString("business"));
            assertEquals("finish", tasks[i].getString("function"));
            // The timestamp is stored as a string, so it is parsed before checking that it is
            // positive.
            assertTrue(Long.parseLong(tasks[i].getString("timestamp")) > 0);
            assertEquals(i, tasks[i].getJSONObject("data").getInt("n"));
        }
    }

    @Test
    public void nullDataIsStoredEmpty() throws Exception {
        GPCTaskManager manager = new GPCTaskManager();
        // The casts pick the JSONObject and JSONArray overloads. tasks[1] is the list call because
        // its file name sorts after the buy call's.
        manager.addTask(game, "shop", "buy", (JSONObject) null);
        manager.addTask(game, "shop", "list", (JSONArray) null);
        JSONObject[] tasks = savedTasks("shop");
        assertEquals(0, tasks[0].getJSONObject("data").length());
        assertEquals(0, tasks[1].getJSONArray("data").length());
    }
}
