/*
 * Runs tasks one at a time, in submission order, on a single named background thread, and posts a
 * Callable's result to the main thread's looper. A task that throws is only logged and its
 * callback never runs. A null callback runs the task and drops its result.
 */
package app.face.util;

import android.os.Handler;
import android.os.Looper;

import com.webank.normal.tools.WLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on one background thread. A task's result is handed to its callback on the main
 * thread; a task that throws is logged and calls nothing back.
 */
public class TaskExecutor {
    public interface Callback {
        void onResult(Object result);
    }

    private static final ExecutorService WORKER =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("wbcfTask"));
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(final Callable task, final Callback callback) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                // Final so the posted Runnable can capture it; it is set only when call() returns
                // normally.
                final Object result;
                try {
                    result = task.call();
                } catch (Exception e) {
                    WLogger.e("TaskExecutor", "task failed: " + e);
                    return;
                }
                if (callback != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shares the same single worker, so this task queues behind Callable tasks and none run
     * concurrently.
     */
    public static void execute(Runnable task) {
        WORKER.execute(task);
    }
}
