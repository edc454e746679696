/*
 * Carries one progress sample through two hops. With classId 0 it runs on the thread that reported
 * progress, finds the activity's current progress dialog and posts a copy of itself as classId 1
 * to the main looper. The default branch then writes the button visibility, percentage and byte
 * sizes into the dialog's views. The owner is cast according to classId, so a mismatched pair
 * throws ClassCastException.
 */
package com.dalmeria.yuzu;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class DownloadProgressRunnable implements Runnable {
    public final int classId;
    public final long currentLength;
    public final Object owner;
    public final long totalLength;

    public DownloadProgressRunnable(Object owner, long currentLength, long totalLength, int classId) {
        this.classId = classId;
        this.owner = owner;
        this.currentLength = currentLength;
        this.totalLength = totalLength;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            case 0:
                SplashActivity splashActivity = ((DownloadCompleteListener) owner).activity;
                final DownloadProgressDialog dialog = splashActivity.mDownloadProgressDialog;
                // Until SplashActivityRunnable has assigned the dialog, samples are dropped rather
                // than queued.
                if (dialog != null) {
                    new Handler(Looper.getMainLooper()).post(
                            new DownloadProgressRunnable(dialog, currentLength, totalLength, 1));
                }
                break;

            default:
                final DownloadProgressDialog dlgInstance = (DownloadProgressDialog) owner;
                // Every update hides retry and shows cancel, so an earlier failed state is
                // replaced as soon as progress arrives again.
                if (dlgInstance.reTryButton != null) {
                    dlgInstance.reTryButton.setVisibility(View.GONE);
                }
                if (dlgInstance.cancelButton != null) {
                    dlgInstance.cancelButton.setVisibility(View.VISIBLE);
                }
                // Gives an integer percent for a bar whose maximum is 100, and needs totalLength
                // to be nonzero. Example: 2,500,000 of 10,000,000 bytes gives 250,000,000 /
                // 10,000,000 = 25.
                int progress = (int) ((currentLength * 100) / totalLength);
                if (dlgInstance.progressBar != null) {
                    dlgInstance.progressBar.setProgress(progress);
                }
                if (dlgInstance.progressText != null) {
                    dlgInstance.progressText.setText(progress + "%");
                }
                if (dlgInstance.speedText != null) {
                    dlgInstance.speedText.setText("");
                }

                // 更新大小信息
                if (dlgInstance.sizeText != null) {
                    String currentSize = dlgInstance.formatFileSize(currentLength);
                    String totalSize = dlgInstance.formatFileSize(totalLength);
                    dlgInstance.sizeText.setText(currentSize + "/" + totalSize);
                }
                break;
        }
    }
}
