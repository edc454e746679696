/*
 * Handles the notice's confirm button. The dialog is closed before either path runs, and the
 * installed check is made at click time, not when the dialog was built.
 */
package com.dalmeria.yuzu;

import android.app.AlertDialog;
import android.view.View;

import coil.util._Bitmaps;

public final class NoticeConfirmClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Runnable runnable;
    public final SplashActivity activity;

    public NoticeConfirmClickListener(AlertDialog dialog, Runnable runnable, SplashActivity activity) {
        this.dialog = dialog;
        this.runnable = runnable;
        this.activity = activity;
    }

    // 游戏数据已就位则开始安装，否则执行传入的操作
    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        dialog.dismiss();
        if (_Bitmaps.isGameDataInstalled(activity)) {
            // Step 1 gets its own thread because it may download and unpack. DownloadTest starts
            // it the same way.
            new Thread(new InstallStepRunnable(activity, 1)).start();
        } else {
            runnable.run();
        }
    }
}
