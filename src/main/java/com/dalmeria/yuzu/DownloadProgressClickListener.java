/*
 * Handles taps on the two buttons of the download progress dialog, using the id fixed at
 * construction to choose the action. Cancelling stops the splash activity's download helper,
 * finishes the activity and closes the dialog. Retrying starts a new thread running a fresh task
 * built from the current task's activity, URL and save file.
 */
package com.dalmeria.yuzu;

import android.view.View;

public final class DownloadProgressClickListener implements View.OnClickListener {
    private final int classId;
    private final DownloadProgressDialog owner;

    public DownloadProgressClickListener(DownloadProgressDialog dialog, int id) {
        this.classId = id;
        this.owner = dialog;
    }

	// id 0 cancels the download, any other id retries it
	public final void onClick(View v) {
        switch (this.classId)
		{
		case 0:
			if (owner.cancelListener != null) {
				SplashActivity activity = owner.cancelListener.downloadRunnable.splashActivity;
				if (activity.mDownloadHelper != null) {
					activity.mDownloadHelper.mDownloading = false;
					activity.mDownloadHelper = null;
				}
				activity.finish();
			}
			// The isShowing check keeps the dialog from being dismissed twice, and resetting it
			// lets later checks see the dialog as closed.
			if (owner.dialog != null && owner.isShowing) {
				owner.dialog.dismiss();
				owner.isShowing = false;
			}
			break;
		default:
			if (owner.cancelListener != null) {
				SplashActivityRunnable download = owner.cancelListener.downloadRunnable;
				// The dialog is left open here, and the last argument is 1 where the cancel path
				// passes nothing.
				new Thread(new SplashActivityRunnable(download.splashActivity, download.url, download.saveFile, 1))
						.start();
			}
			break;
		}
	}
}
