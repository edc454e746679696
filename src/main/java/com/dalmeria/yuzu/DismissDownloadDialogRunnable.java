/*
 * Reaches the progress dialog through the listener's activity and dismisses it only if it exists
 * and is marked showing.
 */
package com.dalmeria.yuzu;

public final class DismissDownloadDialogRunnable implements Runnable {
    public final int classId;
    public final DownloadCompleteListener listener;

    public DismissDownloadDialogRunnable(int classId, DownloadCompleteListener listener) {
        this.classId = classId;
        this.listener = listener;
    }

    // 下载完成，关闭下载进度对话框
    @Override // java.lang.Runnable
    public final void run() {
        DownloadProgressDialog dialog = listener.activity.mDownloadProgressDialog;
        if (dialog != null && dialog.dialog != null && dialog.isShowing) {
            dialog.dialog.dismiss();
            // Resets the dialog's own isShowing field so a later run, or another check, sees the
            // dialog as closed.
            dialog.isShowing = false;
        }
    }
}
