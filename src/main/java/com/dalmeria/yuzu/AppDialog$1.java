package com.dalmeria.yuzu;

import android.view.View;

public final class AppDialog$1 implements View.OnClickListener {
    public final int classId;
    public final Runnable runnable;

    public AppDialog$1(int classId, Runnable runnable) {
        this.classId = classId;
        this.runnable = runnable;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        runnable.run();
    }
}
