/*
 * With classId 0 it builds the download progress dialog on the UI thread. It stores the dialog on
 * the activity, where DownloadProgressRunnable and downloadSuccess look for it, connects the
 * buttons to cancelListener and shows it. Any other classId starts the activity's DownloadHelper
 * again with the same url and saveFile. SplashActivity queues classId 0 right before it starts
 * downloading, so the dialog may appear after the first progress samples.
 */
package com.dalmeria.yuzu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import coil.memory.MemoryCacheService;

import com.ccsw.tlzb2.R;

import java.io.File;

public final class SplashActivityRunnable implements Runnable {
    public final int classId;
    public final File saveFile;
    public final SplashActivity splashActivity;
    public final String url;

    public SplashActivityRunnable(SplashActivity splashActivity, String url, File saveFile, int classId) {
        this.classId = classId;
        this.splashActivity = splashActivity;
        this.url = url;
        this.saveFile = saveFile;
    }
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            case 0:
                DownloadProgressDialog dialog = new DownloadProgressDialog();
                // The show guard at the end depends on this starting false.
                dialog.isShowing = false;
                dialog.context = splashActivity;

                // 创建主容器
                LinearLayout mainLayout = new LinearLayout(splashActivity);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                mainLayout.setPadding(dialog.dpToPx(24), dialog.dpToPx(24), dialog.dpToPx(24), dialog.dpToPx(16));

                // 设置主容器背景
                GradientDrawable mainBg = new GradientDrawable();
                mainBg.setColor(Color.WHITE);
                mainBg.setCornerRadius(dialog.dpToPx(8));
                mainLayout.setBackground(mainBg);

                // 主题色
                int accentColor = 0xFFDC5342;


                // 灰色
                int grayColor = 0xFF666666;

                // 按钮背景 - 主题色
                GradientDrawable cancelBtnBg = new GradientDrawable();
                cancelBtnBg.setColor(accentColor);
                cancelBtnBg.setCornerRadius(dialog.dpToPx(13));


                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                // 标题
                dialog.titleText = dialog.createTextView(18, 0xFF333333, "正在为你下载游戏数据", true);
                dialog.titleText.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                        dialog.dpToPx(300),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                titleLp.bottomMargin = dialog.dpToPx(16);
                mainLayout.addView(dialog.titleText, titleLp);

                // 进度条
                dialog.progressBar = new ProgressBar(splashActivity, null, android.R.attr.progressBarStyleHorizontal);
                dialog.progressBar.setProgress(0);
                dialog.progressBar.setMax(100);
                // 设置进度条颜色为主题色
                dialog.progressBar.setProgressTintList(ColorStateList.valueOf(accentColor));

                LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dialog.dpToPx(8));
                mainLayout.addView(dialog.progressBar, progressLp);

                // 进度信息容器
                LinearLayout infoLayout = new LinearLayout(splashActivity);
                infoLayout.setOrientation(LinearLayout.HORIZONTAL);
                infoLayout.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                infoLp.topMargin = dialog.dpToPx(8);
                mainLayout.addView(infoLayout, infoLp);

                // 进度百分比
                dialog.progressText = dialog.createTextView(14, accentColor, "0%", true);
                LinearLayout.LayoutParams progressTextLp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Zero width with weight 1 lets the percent text take the spare width, which
                // pushes the size and speed texts to the right.
                progressTextLp.weight = 1;
                infoLayout.addView(dialog.progressText, progressTextLp);

                // The placeholder is replaced with formatFileSize values on the first progress
                // update.
                dialog.sizeText = dialog.createTextView(12, grayColor, "0B/0B", false);
                infoLayout.addView(dialog.sizeText);

                // Every progress update clears this again, so it stays empty.
                dialog.speedText = dialog.createTextView(12, grayColor, "", false);
                LinearLayout.LayoutParams speedLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                speedLp.leftMargin = dialog.dpToPx(12);
                infoLayout.addView(dialog.speedText, speedLp);

                // 退出游戏按钮
                dialog.cancelButton = dialog.createTextView(14, accentColor, "退出游戏", false);
                dialog.cancelButton.setBackground(cancelBtnBg);
                dialog.cancelButton.setTextColor(Color.WHITE); // 白色文字
                dialog.cancelButton.setGravity(Gravity.CENTER);
                // Notifies the listener first and then dismisses; isShowing is reset only if the
                // AlertDialog exists.
                dialog.cancelButton.setOnClickListener(v -> {
                    if (dialog.cancelListener != null) {
                        dialog.cancelListener.onCancel();
                    }
                    if (dialog.dialog != null) {
                        dialog.dialog.dismiss();
                        dialog.isShowing = false;
                    }
                });

                // 重试按钮
                dialog.reTryButton = dialog.createTextView(14, accentColor, "下载失败，重试", false);
                dialog.reTryButton.setBackground(cancelBtnBg); // 使用主题色背景
                dialog.reTryButton.setTextColor(Color.WHITE); // 白色文字
                dialog.reTryButton.setGravity(Gravity.CENTER);
                // Retry only notifies the listener and leaves the dialog open. The next progress
                // update hides this button and shows cancel again.
                dialog.reTryButton.setOnClickListener(v -> {
                    if (dialog.cancelListener != null) {
                        dialog.cancelListener.onReTry();
                    }
                });
                // Starts hidden, and only one of cancel and retry is meant to be visible at a
                // time.
                dialog.reTryButton.setVisibility(View.GONE);

                // 按钮布局参数
                LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
                        dialog.dpToPx(180),
                        dialog.dpToPx(35)
                );
                buttonLp.gravity = Gravity.CENTER_HORIZONTAL;
                buttonLp.topMargin = dialog.dpToPx(16);

                mainLayout.addView(dialog.cancelButton, buttonLp);
                // Both buttons share one LayoutParams object, so each is 180x35dp, centred, with a
                // 16dp top margin.
                mainLayout.addView(dialog.reTryButton, buttonLp);

                // 创建对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(splashActivity, R.style.dialog_alert);
                builder.setView(mainLayout);
                // Back presses cannot close it; only the cancel button dismisses it.
                builder.setCancelable(false);
                dialog.dialog = builder.create();
                Window window = dialog.dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams wlp = window.getAttributes();

                    WindowManager wm = (WindowManager) splashActivity.getSystemService(Context.WINDOW_SERVICE);
                    int width = 1080; // 默认宽度
                    if (wm != null) {
                        width = wm.getDefaultDisplay().getWidth();
                    }
                    // 80% of the display width, for example 1080 * 0.8 = 864 pixels; 1080 is used
                    // only if WindowManager is unavailable.
                    wlp.width = (int) (width * 0.8);

                    wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(wlp);
                }

                // Progress samples are dropped until this assignment happens, and the failure path
                // in downloadSuccess reopens this dialog.
                splashActivity.mDownloadProgressDialog = dialog;
                // The listener gets this runnable, with classId 0, which holds the url and
                // saveFile.
                dialog.cancelListener = new MemoryCacheService(8, this);


                // Prevents a second show() if the dialog is already up.
                if (dialog.dialog != null && !dialog.isShowing) {
                    dialog.dialog.show();
                    dialog.isShowing = true;
                }
                break;

            default:
                DownloadHelper downloadHelper = splashActivity.mDownloadHelper;
                // Does nothing if no helper has been created yet.
                if (downloadHelper != null) {
                    downloadHelper.download(saveFile, url);
                }
                break;
        }
    }
}
