package app.face;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

//门闩的概念。 关门放狗
public class ResourceGate {

    public List<GateTask> tasks = new ArrayList<>();

    public Handler handler = new Handler(Looper.getMainLooper());

    public AtomicInteger remaining;

    private Runnable finalTask;

    /**
     * 准备对资源进行门闩控制。
     * @param resourceCount 需要控制多少个资源（没到要完全开门的数量）
     * @param milis 超时多长时间要强制勺底
     */
    public ResourceGate(int resourceCount, int milis, Runnable finalTask) {
        if(resourceCount<=0){
            throw new IllegalArgumentException("resourceCount <= 0");
        }
        remaining =  new AtomicInteger(resourceCount);
        this.finalTask = finalTask;
        if (milis > 0) {
            handler.postDelayed(() -> this.forceFinish(), milis);
        }
    }

    private void forceFinish() {
        remaining.set(0);
        runTasks();
    }

    /**
     * done is tested and set under the lock, so each task runs at most once across callers. run
     * itself is called outside the lock.
     */
    public final void runTasks() {
        for (GateTask task : Collections.unmodifiableList(tasks)) {
            synchronized (this) {
                if (task.done) {
                    continue;
                }
                task.done = true;
            }
            task.run();
        }
        Runnable last;
        synchronized (this) {
            last = finalTask;
            finalTask = null;
        }
        if (last != null) {
            last.run();
        }
    }

    /**
     * 自定义的runnable，记录它们的名字
     */
    public static abstract class GateTask implements Runnable {
        public String name;

        public boolean done;
    }
}
//end of class
