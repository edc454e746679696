/*
 * Polls the notice dialog state and refreshes its views. Each run rebuilds the state with
 * ResultKt.getAppDialogState, compares installed against state[0], and schedules itself again one
 * second later on the shared handler. The one-element array lets the remembered value change even
 * though the field is final.
 */
package com.dalmeria.yuzu;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.TextView;

import androidx.activity.FullyDrawnReporter;

public final class NoticeStateUpdater implements Runnable {
    public final AlertDialog dialog;
    public final SplashActivity activity;
    public final boolean[] state;
    public final TextView messageText;
    public final TextView confirmButton;
    public final Handler handler;

    public NoticeStateUpdater(AlertDialog dialog, SplashActivity activity, boolean[] state, TextView messageText,
            TextView confirmButton, Handler handler) {
        this.dialog = dialog;
        this.activity = activity;
        this.state = state;
        this.messageText = messageText;
        this.confirmButton = confirmButton;
        this.handler = handler;
    }

    // 每秒检查一次游戏数据是否就位，状态变化时更新提示和按钮
    @Override // java.lang.Runnable
    public final void run() {
        FullyDrawnReporter dialogState = ResultKt.getAppDialogState(activity);
        // Only a change rewrites the views. For example, state[0] false and data now present flips
        // it to true and relabels the button, which SplashActivityTest finds after idling one
        // second.
        if (dialogState.installed != state[0]) {
            state[0] = dialogState.installed;
            messageText.setText(dialogState.message);
            confirmButton.setText(dialogState.confirmText);
        }
        // Posting again happens on every run, so polling ends only when the callback is removed.
        handler.postDelayed(this, 1000);
    }
}
