package com.dalmeria.yuzu;

import android.content.DialogInterface;
import android.os.Handler;

public final class AppDialog$$ExternalSyntheticLambda0 implements DialogInterface.OnShowListener {
    public final Handler handler;
    public final AppDialog$3 stateUpdater;

    public AppDialog$$ExternalSyntheticLambda0(Handler handler, AppDialog$3 stateUpdater) {
        this.handler = handler;
        this.stateUpdater = stateUpdater;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialog) {
        handler.post(stateUpdater);
    }
}
