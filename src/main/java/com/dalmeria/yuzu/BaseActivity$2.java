package com.dalmeria.yuzu;

public final class BaseActivity$2 implements Runnable {
    public final SplashActivity activity;

    public BaseActivity$2(SplashActivity activity) {
        this.activity = activity;
    }

    // 退出游戏
    @Override // java.lang.Runnable
    public final void run() {
        activity.finish();
    }
}
