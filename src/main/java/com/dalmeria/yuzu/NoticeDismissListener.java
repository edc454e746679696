/*
 * Stops the notice polling. On dismiss it removes any pending NoticeStateUpdater post from the
 * handler, since the updater would otherwise post itself again every second.
 */
package com.dalmeria.yuzu;

import android.content.DialogInterface;
import android.os.Handler;

public final class NoticeDismissListener implements DialogInterface.OnDismissListener {
    public final Handler handler;
    public final NoticeStateUpdater stateUpdater;

    public NoticeDismissListener(Handler handler, NoticeStateUpdater stateUpdater) {
        this.handler = handler;
        this.stateUpdater = stateUpdater;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        handler.removeCallbacks(stateUpdater);
    }
}
