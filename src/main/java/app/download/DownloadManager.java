/*
 * Keeps one process-wide registry of download tasks keyed by their tag, along with a download
 * folder and a config that are created when the manager is first used. Tasks come from Progress
 * records: toTasks wraps each record in a DownloadTask and reuses any task already registered
 * under the same tag. The bulk operations then walk the shared concurrent map. pauseAll pauses in
 * two passes, startAllTasks starts the eligible tasks with the oldest timestamp first, and
 * resetActiveTasks rewrites stored records so that waiting, loading or paused ones read as NONE.
 */
package app.download;

import com.download.bean.DownloadModel;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okgo.utils.OkLogger;
import com.tordemex.adamantium.ui.ScopedStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    private String folder;
    private DownloadConfig config;
    private ConcurrentHashMap<String, DownloadTask> tasks;

    /**
     * The instance is built when this holder class is first initialised, which happens on the
     * first getInstance call; JVM class initialisation makes that creation happen once even with
     * concurrent callers.
     */
    private abstract static class InstanceHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 将数据库中 WAITING, LOADING, PAUSE 状态的任务重置为 NONE 并写回
     */
    public static void resetActiveTasks() {
        List<Progress> infos = DownloadRepository.getInstance().getAll();
        for (Progress info : infos) {
            if (info.status == Progress.WAITING
                    || info.status == Progress.LOADING
                    || info.status == Progress.PAUSE) {
                info.status = Progress.NONE;
            }
        }
        // Every record is written back, including those left unchanged, so a FINISH or ERROR
        // record is saved again with the same status.
        DownloadRepository.getInstance().updateAll(infos);
    }

    public static List<DownloadTask> toTasks(List<Progress> infos) {
        DownloadManager dm = DownloadManager.getInstance();
        Map<String, DownloadTask> tasks = dm.getTaskMap();

        List<DownloadTask> list = new ArrayList<>();
        for (Progress info : infos) {
            // Reusing the registered task keeps one DownloadTask per tag, so a tag that appears
            // twice in infos yields the same object twice in the returned list.
            DownloadTask task = tasks.get(info.tag);
            if (task == null) {
                task = new DownloadTask(info);
                tasks.put(info.tag, task);
            }
            list.add(task);
        }
        return list;
    }

    public DownloadTask getTask(String tag) {
        return tasks.get(tag);
    }

    public Map<String, DownloadTask> getTaskMap() {
        // This is the live map, not a copy, so callers that put or remove entries change the
        // manager's own registry.
        return tasks;
    }

    public String getFolder() {
        return folder;
    }

    public DownloadConfig getConfig() {
        return config;
    }

    /**
     * 全部暂停
     */
    public void pauseAll() {
        // 2 pass

        // 1st pass - pause tasks that are neither loading nor finished
        for (Map.Entry<String, DownloadTask> e : tasks.entrySet()) {
            DownloadTask task = e.getValue();
            if (task == null) {
                OkLogger.w("can't find task with tag = " + e.getKey());
                continue;
            }
            int status = task.progress.status;
            if (status != Progress.LOADING
                    && status != Progress.FINISH) {
                task.pause();
            }
        }

        // 2nd pass - pause loading tasks
        for (Map.Entry<String, DownloadTask> e : tasks.entrySet()) {
            DownloadTask task = e.getValue();
            if (task == null) {
                OkLogger.w("can't find task with tag = " + e.getKey());
                continue;
            }
            int status = task.progress.status;
            // A task still LOADING after the first pass is paused here, so FINISH is the only
            // status that neither pass pauses.
            if (status == Progress.LOADING) {
                task.pause();
            }
        }
    }

    /**
     * 从任务表中移除并返回该任务
     */
    public DownloadTask removeTask(String tag) {
        return tasks.remove(tag);
    }

    public void startAllTasks() {
        List<DownloadTask> list = new ArrayList<>();

        // 跳过已完成、出错及已暂停的任务
        for (Map.Entry<String, DownloadTask> e : tasks.entrySet()) {
            DownloadTask task = e.getValue();
            if (task == null) {
                OkLogger.w("can't find task with tag = " + e.getKey());
                continue;
            }
            int status = task.progress.status;
            // paused is the task's own flag rather than a status, so a task flagged paused stays
            // out of the list even if its status is, say, WAITING.
            if (status != Progress.FINISH
                    && !task.paused
                    && status != Progress.ERROR) {
                list.add(task);
            }
        }

        // 时间排序
        Collections.sort(list, new Comparator<DownloadTask>() {
            @Override
            public int compare(DownloadTask o1, DownloadTask o2) {
                DownloadModel model1 = (DownloadModel) o1.progress.extra1;
                DownloadModel model2 = (DownloadModel) o2.progress.extra1;

                // Tasks with no DownloadModel sort first and the rest follow by ascending
                // timestamp, so timestamps 300, none and 100 start in the order none, 100, 300. An
                // extra1 of any other type makes the cast throw.
                if (model1 == null) {
                    return model2 == null ? 0 : -1;
                } else if (model2 == null) {
                    return 1;
                } else {
                    return Long.compare(model1.getTimeStamp(), model2.getTimeStamp());
                }
            }
        });

        // 开始任务
        for (DownloadTask task : list) {
            task.start();
        }
    }

    private DownloadManager() {
        // The path ends with a separator so that file names can be appended directly, and
        // createFolder runs before getFolder can hand the path out.
        folder = ScopedStorage.downloadsRoot() + File.separator + "download" + File.separator;
        IOUtils.createFolder(folder);

        config = new DownloadConfig();
        tasks = new ConcurrentHashMap<>();
    }
}
