package app.face.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread. execute(Callable, Callback) hands the result to the callback
 * on the same worker thread; callers hop to the UI thread themselves.
 */
public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Callback {
        void onResult(Object result);
    }

    public static void execute(final Callable<?> task, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = task.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
