/*
 * Base class for repeating work on its own daemon thread. runThread registers the instance with
 * the plugin's thread manager and starts a loop that calls runTask, then sleeps for the given
 * number of milliseconds. The loop ends when cancel sets the flag or when the plugin is disabled.
 * cancel also interrupts a pending sleep and removes the registration.
 */
package me.Ralvimex.threads;

import me.Ralvimex.Core;

public abstract class ThreadRunnable {

    private Core mPlugin;
    private long mThreadRate = 60;
    private Thread mThread = null;

    public ThreadRunnable(Core plugin) {
        mPlugin = plugin;
    }

    /**
     * volatile so that a write from cancel on another thread is seen by the worker loop.
     */
    private volatile boolean mCancelled = false;

    public void cancel() {
        mThread.interrupt();
        mCancelled = true;
        mPlugin.mThreadManager.removeThread(this);
    }

    public void runThread(long millisecondRate) {
        // The membership check stops a registered instance from starting a second thread.
        if(!mPlugin.mThreadManager.getThreads().contains(this)) {
            mPlugin.mThreadManager.getThreads().add(this);
            mThreadRate = millisecondRate;
            mThread = new Thread(() -> {
                // Also stops once the plug-in is disabled, since it may no longer schedule tasks.
                while(!mCancelled && mPlugin.isEnabled()) {
                    try {
                        runTask();
                        Thread.sleep(millisecondRate);
                    } catch (InterruptedException e) { }
                }
            });

            mThread.setDaemon(true);
            mThread.setPriority(Thread.MAX_PRIORITY);
            mThread.start();
        }
    }

    public abstract void runTask();
}
