/*
 * Adapts a Runnable into a view click listener that runs it on every click, whatever the view.
 */
package com.dalmeria.yuzu;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int classId;
    public final Runnable runnable;

    public RunnableClickListener(int classId, Runnable runnable) {
        this.classId = classId;
        this.runnable = runnable;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        runnable.run();
    }
}
