/*
 * Turns the download progress dialog's exit and retry actions into clicks. Each call builds a
 * DownloadProgressClickListener on the splash activity's current mDownloadProgressDialog, with id
 * 0 for cancel or 1 for retry, and fires it with a null view.
 */
package coil.memory;

import com.dalmeria.yuzu.DownloadProgressClickListener;
import com.dalmeria.yuzu.SplashActivityRunnable;

// 下载进度对话框的按钮监听：退出下载或重试
public final class MemoryCacheService {
    public final int classId;
    public final SplashActivityRunnable downloadRunnable;

    public MemoryCacheService(int classId, SplashActivityRunnable downloadRunnable) {
        this.classId = classId;
        this.downloadRunnable = downloadRunnable;
    }

    public final void onCancel() {
        click(0);
    }

    public final void onReTry() {
        click(1);
    }

    private void click(int id) {
        new DownloadProgressClickListener(downloadRunnable.splashActivity.mDownloadProgressDialog, id).onClick(null);
    }
}
