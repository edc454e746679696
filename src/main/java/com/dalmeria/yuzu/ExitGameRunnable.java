/*
 * Finishes the splash activity it holds when run, so exiting can be passed around as a Runnable.
 */
package com.dalmeria.yuzu;

public final class ExitGameRunnable implements Runnable {
    public final SplashActivity activity;

    public ExitGameRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    // 退出游戏
    @Override // java.lang.Runnable
    public final void run() {
        activity.finish();
    }
}
