/*
 * Gives every thread it creates the same fixed name, so they all show under one label.
 */
package app.face.util;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    public String threadName;

    public NamedThreadFactory(String name) {
        this.threadName = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, threadName);
    }
}
