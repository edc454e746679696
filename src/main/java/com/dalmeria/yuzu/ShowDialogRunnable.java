/*
 * Shows the held dialog when run, but only when classId is 0. With any other id, run does nothing.
 */
package com.dalmeria.yuzu;

import android.app.AlertDialog;

public final class ShowDialogRunnable implements Runnable {
    public final AlertDialog dialog;
    public final int classId;

    public ShowDialogRunnable(AlertDialog dialog, int classId) {
        this.dialog = dialog;
        this.classId = classId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (classId == 0) {
            dialog.show();
        }
    }
}
