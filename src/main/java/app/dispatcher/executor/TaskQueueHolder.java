/*
 * Runs every SDK task on one shared single-thread executor, so tasks run one at a time in the
 * order they were submitted. enqueue and addTask only forward to submit.
 */
package app.dispatcher.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dispatcher.logging.Logger;

/** Runs the SDK's tasks later, one at a time and in order, on one background thread. */
public class TaskQueueHolder {
    private static TaskQueueHolder instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized TaskQueueHolder getInstance() {
        if (instance == null) instance = new TaskQueueHolder();
        return instance;
    }

    public void submit(final Runnable task) {
        executor.execute(() -> {
            // An exception thrown by a task is logged and dropped, so the worker thread keeps
            // serving the queue. Errors are not caught here.
            try {
                task.run();
            } catch (Exception e) {
                Logger.error("TaskQueueHolder : task failed ", e);
            }
        });
    }

    public void enqueue(Runnable task) {
        submit(task);
    }

    public void addTask(Runnable task) {
        submit(task);
    }
}
