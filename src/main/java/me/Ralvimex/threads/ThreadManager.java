package me.Ralvimex.threads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.Ralvimex.Core;

/**
 * Keeps the ThreadRunnables that are running. ThreadRunnable adds itself through getThreads when
 * it starts, and removeThread stops one.
 */
public class ThreadManager {

    private final Core mPlugin;
    // Read and changed from the worker threads as well as the main thread.
    private final List<ThreadRunnable> mThreads = new CopyOnWriteArrayList<ThreadRunnable>();

    public ThreadManager(Core plugin) {
        mPlugin = plugin;
    }

    public List<ThreadRunnable> getThreads() {
        return mThreads;
    }

    /**
     * Unlists the thread and cancels it. ThreadRunnable.cancel calls back here; by then the thread
     * is no longer listed, so the call returns at once.
     */
    public void removeThread(ThreadRunnable thread) {
        if (mThreads.remove(thread)) {
            thread.cancel();
        }
    }
}
