/*
 * Drives the install flow by step number. NoticeConfirmClickListener and the tests start step 1 on
 * a new thread. The tip dialog's button then leads into step 2, so the extracted flag is saved
 * before the splash screen is left.
 */
package com.dalmeria.yuzu;

import android.app.AlertDialog;
import android.content.Intent;

import org.yuzu.yuzu_emu.GameActivity;

public final class InstallStepRunnable implements Runnable {
    public final int classId;
    public final SplashActivity activity;

    public InstallStepRunnable(SplashActivity activity, int classId) {
        this.activity = activity;
        this.classId = classId;
    }

    // 1：释放游戏数据；2：进入游戏；3：先显示提示再进入游戏
    @Override // java.lang.Runnable
    public final void run() {
        switch (classId) {
            case 1:
                activity.doUnzip();
                break;
            case 2:
                // Saving game_resources_extracted in yqqsdata lets a later launch with data
                // present skip the notice, as SplashActivityTest.installedGameSkipsNotice checks.
                activity.getSharedPreferences("yqqsdata", SplashActivity.MODE_PRIVATE).edit()
                        .putBoolean("game_resources_extracted", true).apply();
                activity.startActivity(new Intent(activity, GameActivity.class));
                // Finishing right after startActivity keeps the splash screen out of the back
                // stack.
                activity.finish();
                break;
            default:
                // setCancelable(false) stops back presses and outside taps from closing the tip,
                // which leaves the button as the only way on.
                new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setMessage(DataUtils.readAsset(activity, "abctip"))
                        .setCancelable(false)
                        .setPositiveButton("进入游戏", (dialog, which) -> new InstallStepRunnable(activity, 2).run())
                        .show();
                break;
        }
    }
}
