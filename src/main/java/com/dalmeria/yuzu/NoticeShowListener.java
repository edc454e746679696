/*
 * Starts the notice polling when the dialog appears by posting the NoticeStateUpdater once. The
 * updater then posts itself again, and NoticeDismissListener stops it on the same handler.
 */
package com.dalmeria.yuzu;

import android.content.DialogInterface;
import android.os.Handler;

public final class NoticeShowListener implements DialogInterface.OnShowListener {
    public final Handler handler;
    public final NoticeStateUpdater stateUpdater;

    public NoticeShowListener(Handler handler, NoticeStateUpdater stateUpdater) {
        this.handler = handler;
        this.stateUpdater = stateUpdater;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialog) {
        handler.post(stateUpdater);
    }
}
