/*
 * Static helpers for the splash dialogs. getAppDialogState builds the notice state from the
 * installed check and the abcetsd asset. dpToPx and createTextView delegate to a throwaway
 * DownloadProgressDialog that is given only a context.
 */
package com.dalmeria.yuzu;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import androidx.activity.FullyDrawnReporter;

import coil.util._Bitmaps;

public final class ResultKt {

    // 提示对话框的状态：游戏数据是否就位、提示内容、确认按钮文字
    public static FullyDrawnReporter getAppDialogState(Activity activity) {
        FullyDrawnReporter state = new FullyDrawnReporter();
        state.installed = _Bitmaps.isGameDataInstalled(activity);
        // readAsset returns an empty string on failure, so the message is empty rather than null.
        state.message = new SpannableStringBuilder(DataUtils.readAsset(activity, "abcetsd"));
        // The label follows installed, so NoticeStateUpdater swaps it when data appears.
        state.confirmText = state.installed ? "开始游戏" : "我知道了";
        return state;
    }

    public static int dpToPx(Context context, int dp) {
        return dialogFor(context).dpToPx(dp);
    }

    public static TextView createTextView(Context context, CharSequence text, int size, boolean bold, int color) {
        return dialogFor(context).createTextView(size, color, text.toString(), bold);
    }

    private static DownloadProgressDialog dialogFor(Context context) {
        // A new instance per call, with only context set, so the helpers share no state.
        DownloadProgressDialog dialog = new DownloadProgressDialog();
        dialog.context = context;
        return dialog;
    }
}
