/*
 * Stores business tasks as JSON files on the app's external storage. addTask wraps the caller's
 * JSON object or array in an envelope holding business, function and a timestamp, and hands the
 * envelope build and the file write to GPCExcutor.TaskExecutor. saveTask then writes the envelope
 * to a new file under <external files dir>/task/<business>, one task per file. A failure is only
 * printed and is never passed back to the caller.
 */
package com.almetra.sdk.task;

import android.content.Context;
import android.util.Log;

import com.almetra.utils.GPCExcutor;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPCTaskManager {
    private static final String TAG = "IGGTaskManager";
    private static final String TASK_DIR_NAME = "/task";

    /**
     * Builds <external files dir>/task/<business>; for example, a files dir D and business
     * "survey" give D/task/survey. The base directory is logged on each call.
     */
    private String targetTaskPath(Context context, String business) {
        String filePath = context.getExternalFilesDir(null).getPath();
        Log.i(TAG, " file dir:" + filePath);
        return filePath + TASK_DIR_NAME + "/" + business;
    }

    /**
     * Returns the JSON text of {business, function, timestamp, data}, where timestamp is epoch
     * milliseconds written as a decimal string. On JSONException it returns the empty string, and
     * saveTask still writes that to a file.
     */
    private String generateTaskData(String business, String function, JSONObject data) {
        String ret = "";
        try {
            JSONObject taskData = new JSONObject();
            taskData.put("business", business);
            taskData.put("function", function);
            taskData.put("timestamp", System.currentTimeMillis() + "");
            taskData.put("data", data);
            ret = taskData.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds the same envelope as the JSONObject overload, with an array in the data field.
     */
    private String generateTaskData(String business, String function, JSONArray data) {
        String ret = "";
        try {
            JSONObject taskData = new JSONObject();
            taskData.put("business", business);
            taskData.put("function", function);
            taskData.put("timestamp", System.currentTimeMillis() + "");
            taskData.put("data", data);
            ret = taskData.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }


    private void saveTask(Context context, String business, String data) {
        Log.i(TAG, "add task business:" + business);
        Log.i(TAG, "add task data:" + data);
        try {
            String taskPath = targetTaskPath(context, business);
            File file = new File(taskPath);
            // mkdirs also creates the task root on first use. If the directory could not be made,
            // the failure shows up as an IOException from createNewFile below, which the outer
            // catch handles.
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file name is the current time in milliseconds. A name already taken moves on to
            // the next free millisecond, so every task keeps its own file, names ordered by time.
            long filename = System.currentTimeMillis();
            File task = new File(taskPath + "/" + filename);
            while (!task.createNewFile()) {
                task = new File(taskPath + "/" + (++filename));
            }
            // try-with-resources closes the stream even when write throws. getBytes encodes with
            // the platform default charset.
            try (FileOutputStream fos = new FileOutputStream(task)) {
                fos.write(data.getBytes());
            }

        } catch (Exception e) {
            // Any failure here is printed and the task is dropped, and nothing reports the failure
            // back to addTask's caller.
            e.printStackTrace();
        }
    }

    public void addTask(Context context, String business, String function, JSONObject data) {
        // The envelope is built inside the runnable, so its timestamp is taken when the executor
        // runs the task, not when addTask is called.
        GPCExcutor.TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                // A null data becomes an empty object, so the envelope still carries a data field.
                saveTask(context, business, generateTaskData(business, function, data == null ? new JSONObject() : data));
            }
        });
    }

    public void addTask(Context context, String business, String function, JSONArray data) {
        GPCExcutor.TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                // A null data becomes an empty array.
                saveTask(context, business, generateTaskData(business, function, data == null ? new JSONArray() : data));
            }
        });
    }
}
