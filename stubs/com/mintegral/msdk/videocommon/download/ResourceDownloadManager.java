// Stand-in for the Mintegral ad SDK's ResourceDownloadManager, as PreloadTemplateTask uses it.
// It keeps one download task per resource URL; nothing is fetched (no network).
package com.mintegral.msdk.videocommon.download;

import java.util.HashMap;
import java.util.Map;

public final class ResourceDownloadManager {

    private static final ResourceDownloadManager instance = new ResourceDownloadManager();

    private final Map<String, DownloadTask> tasks = new HashMap<>();

    private ResourceDownloadManager() {
    }

    public static ResourceDownloadManager getInstance() {
        return instance;
    }

    /**
     * The task kept for url, made (not started) on the first lookup; the same object afterwards.
     */
    public synchronized DownloadTask findByUrl(String url) {
        DownloadTask task = tasks.get(url);
        if (task == null) {
            task = new DownloadTask();
            tasks.put(url, task);
        }
        return task;
    }

    public static final class DownloadTask {
    }
}
