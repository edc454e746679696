/*
 * Receives the callbacks for downloading one file. Progress goes to DownloadProgressRunnable.
 * Completion moves on to SplashActivity.downloadSuccess only when the file length equals
 * expectedSize.
 */
package com.dalmeria.yuzu;

import java.io.File;

public final class DownloadCompleteListener {
    public final SplashActivity activity;
    public final long expectedSize;
    public final File saveFile;

    public DownloadCompleteListener(SplashActivity activity, File saveFile, long expectedSize) {
        this.activity = activity;
        this.saveFile = saveFile;
        this.expectedSize = expectedSize;
    }

    public final void onSuccess() {
        // A length mismatch does nothing here: there is no extraction and the dialog stays as it
        // is.
        if (saveFile.length() == expectedSize) {
            activity.runOnUiThread(new DismissDownloadDialogRunnable(14, this));
            activity.downloadSuccess(saveFile);
        }
    }

    public final void onProgress(long current, long total) {
        new DownloadProgressRunnable(this, current, total, 0).run();
    }
}
