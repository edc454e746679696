/*
 * Holds the views and state of a download progress dialog, with public fields that other code
 * fills and reads. The click listener reads cancelListener to reach the running download task.
 * createTextView and dpToPx read context, so it must be set before either is called.
 * showDownloadFailed swaps which button is shown.
 */
package com.dalmeria.yuzu;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import coil.memory.MemoryCacheService;

public final class DownloadProgressDialog {
    public Context context;
    public AlertDialog dialog;
    public MemoryCacheService cancelListener;
    public TextView titleText;
    public TextView progressText;
    public ProgressBar progressBar;
    public TextView speedText;
    public TextView sizeText;
    public TextView cancelButton;
    public TextView reTryButton;
    public boolean isShowing = false;

    // 下载失败：显示重试按钮，隐藏退出按钮
    public final void showDownloadFailed() {
        if (reTryButton != null) {
            reTryButton.setVisibility(View.VISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Zero or negative sizes return "0B" early, so log10 never gets zero. Otherwise the unit index
     * is the floor of log base 1024 of the size. For example, 1536 gives about 1.06, so index 1
     * and "1.5 KB".
     */
    public final String formatFileSize(long bytes) {
        if (bytes <= 0L) {
            return "0B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unitIndex = (int) (Math.log10(size) / Math.log10(1024.0));
        return String.format("%.1f %s", size / Math.pow(1024.0, unitIndex), units[unitIndex]);
    }

    public final TextView createTextView(int size, int color, String text, boolean bold) {
        TextView tv = new TextView(context);
        tv.setText(text);
        // The int is taken in scaled pixels, which is Android's default unit for setTextSize.
        tv.setTextSize(size);
        tv.setTextColor(color);
        if (bold) {
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        }
        return tv;
    }

    public final int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }
}
