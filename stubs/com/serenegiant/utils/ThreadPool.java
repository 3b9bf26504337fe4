// Stand-in for com.serenegiant.utils.ThreadPool of the UVCCamera library (not served by a
// registry): queueEvent runs the task on a new thread.
package com.serenegiant.utils;

public class ThreadPool {
    public static void queueEvent(Runnable command) {
        new Thread(command, "ThreadPool").start();
    }
}
