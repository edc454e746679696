package com.dalmeria.yuzu;

import android.content.DialogInterface;
import android.os.Handler;

public final class AppDialog$$ExternalSyntheticLambda1 implements DialogInterface.OnDismissListener {
    public final Handler handler;
    public final AppDialog$3 stateUpdater;

    public AppDialog$$ExternalSyntheticLambda1(Handler handler, AppDialog$3 stateUpdater) {
        this.handler = handler;
        this.stateUpdater = stateUpdater;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        handler.removeCallbacks(stateUpdater);
    }
}
