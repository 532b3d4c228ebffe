package com.milavia.components.db;

import com.milavia.components.core.ComponentInitializer;
import com.milavia.components.download.DownloadTask;
import com.milavia.joga.database.DownloadTaskDao;

import java.util.List;

/**
 * Download tasks in the database, so they survive a restart (DownloadTaskStore.restoreTasks).
 */
public class TaskDbManager {
    private static final TaskDbManager instance = new TaskDbManager();

    public static TaskDbManager getInstance() {
        return instance;
    }

    private DownloadTaskDao dao() {
        return ComponentInitializer.getDaoSession().getDownloadTaskDao();
    }

    public void saveTask(DownloadTask task) {
        dao().insertOrReplace(task);
    }

    /**
     * A task that was never saved has no row to delete.
     */
    public void deleteTask(DownloadTask task) {
        if (task.getId() != null) {
            dao().deleteByKey(task.getId());
        }
    }

    public List<DownloadTask> getAllTasks() {
        return dao().loadAll();
    }
}
