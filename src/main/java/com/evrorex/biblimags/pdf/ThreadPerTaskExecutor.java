/*
 * Runs each submitted task on a new thread that starts at once, with no pool or queue.
 */
package com.evrorex.biblimags.pdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
    ThreadPerTaskExecutor() {
    }

    @Override
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
