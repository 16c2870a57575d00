/*
 * Reacts to each enqueued work id by building a TaskRunnable from the schedulers, the id, the task
 * settings, the database and 0, then handing it to the serial runner's execute. The boolean
 * argument does not change the runnable built.
 */
package app.dispatch;

import androidx.work.impl.WorkDatabase;

import java.util.List;

public final class StartWorkDispatcher implements WorkListener {

    public final tasks.SerialRunner config;
    public final List schedulers;
    public final settings.TaskSettings executor;
    public final WorkDatabase database;

    public StartWorkDispatcher(
            tasks.SerialRunner config,
            List schedulers,
            settings.TaskSettings executor,
            WorkDatabase database) {

        this.config = config;
        this.schedulers = schedulers;
        this.executor = executor;
        this.database = database;
    }

    @Override
    public final void enqueue(core.WorkId work, boolean safe) {
        TaskRunnable runnable = new TaskRunnable(schedulers, work, executor, database, 0);
        config.execute(runnable);
    }
}
