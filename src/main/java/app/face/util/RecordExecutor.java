/*
 * Holds one process-wide, single-thread executor, created at class load. Its tasks run one at a
 * time, in submission order.
 */
package app.face.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordExecutor {
    public static ExecutorService executor;

    static {
        new Handler(Looper.getMainLooper());
        executor = Executors.newFixedThreadPool(1,
            new NamedThreadFactory("wbcfWbRecord"));
    }

}
