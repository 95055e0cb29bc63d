package com.almetra.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executors of the SDK.
 */
public class GPCExcutor {

    /**
     * One shared thread that runs tasks in the order they are given, off the caller's thread.
     */
    public static class TaskExecutor {
        private static final TaskExecutor INSTANCE = new TaskExecutor();
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public static TaskExecutor instance() {
            return INSTANCE;
        }

        public void execute(Runnable runnable) {
            executor.execute(runnable);
        }
    }
}
