/*
 * Runs the first-launch flow: a one-second advice screen, then either a blocking notice dialog or
 * an install step on a background thread. doUnzip reads the game_info asset and chooses between
 * extracting a bundled archive and downloading an archive to external storage and then extracting
 * it. Every path that finishes goes through doUnzipNext, which extracts extdata.zip, patches the
 * config file, reloads the native config and hands off to InstallStepRunnable on the UI thread.
 * doUnzip writes mHasTip and mDownloadHelper, and later steps read them, so doUnzip must run first
 * in each pass.
 */
package com.dalmeria.yuzu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.FullyDrawnReporter;

import coil.util._Bitmaps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.yuzu.yuzu_emu.utils.NativeConfig;

/**
 * 启动页面
 */
public class SplashActivity extends Activity {

    public TextView mTipTV;
    public LinearLayout mUnzipLayout;

    /**
     * Set by doUnzip according to whether the abctip asset opens; doUnzipNext uses it to choose
     * install step 3 over step 2.
     */
    public boolean mHasTip;
    /**
     * Non-null only after doUnzip has started a download. downloadSuccess uses it to tell a fresh
     * download apart from a reused archive.
     */
    public DownloadHelper mDownloadHelper;
    /**
     * Assigned on the UI thread by SplashActivityRunnable and null until then.
     */
    public DownloadProgressDialog mDownloadProgressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole screen is built in code: a black root holding the centred advice text and the
        // hidden unzip panel.
        RelativeLayout rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.BLACK);
        setContentView(rl);

        TextView tv = new TextView(this);

        tv.setText("健康游戏忠告\n\n" +
                "抵制不良游戏，拒绝盗版游戏。\n" +
                "注意自我保护，谨防受骗上当。\n" +
                "适度游戏益脑，沉迷游戏伤身。\n" +
                "合理安排时间，享受健康生活。"
        );
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tv.setGravity(Gravity.CENTER);
        tv.setLineSpacing(0, 1.2f);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv.setLayoutParams(params);
        rl.addView(tv);
        mTipTV = tv;

        mUnzipLayout = new LinearLayout(this);
        mUnzipLayout.setOrientation(LinearLayout.VERTICAL);
        mUnzipLayout.setGravity(Gravity.CENTER);
        mUnzipLayout.setVisibility(View.GONE);

        TextView tv2 = new TextView(this);
        tv2.setText("正在释放游戏文件，请耐心等待...");
        tv2.setTextColor(Color.WHITE);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tv2.setGravity(Gravity.CENTER);
        mUnzipLayout.addView(tv2);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true); // 设置为不确定模式，显示一个旋转的圆圈
        progressBar.setPadding(0, 20, 0, 20);
        mUnzipLayout.addView(progressBar);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        mUnzipLayout.setLayoutParams(params2);
        rl.addView(mUnzipLayout);

        // Runs on the UI thread after one second, so the advice text stays up at least that long
        // before unzip replaces it.
        rl.postDelayed(() -> unzip(), 1000);
    }

    /**
     * Changes views and builds a dialog, so it must run on the UI thread. The permission and
     * activity result callbacks enter it again.
     */
    public final void unzip() {
        mTipTV.setVisibility(View.GONE);
        mUnzipLayout.setVisibility(View.VISIBLE);

        boolean showNotice = false;

        SharedPreferences prefs = getSharedPreferences("yqqsdata", MODE_PRIVATE);
        boolean installed = prefs.getBoolean("game_resources_extracted", false);

        // The stored flag is not relied on alone: the notice path is considered if the flag is
        // false or isGameDataInstalled reports the data missing.
        if (!installed || !_Bitmaps.isGameDataInstalled(this)) {
            try {
                // Only whether abcetsd opens matters, and its contents are never read. If it is
                // missing, showNotice stays false and the install thread starts.
                InputStream inputStream = getAssets().open("abcetsd");
                inputStream.close();
                showNotice = true;
            } catch (IOException ex) {
            }

            if (showNotice) {
                ExitGameRunnable cancelRunnable = new ExitGameRunnable(this);
                ExitGameRunnable confirmRunnable = new ExitGameRunnable(this);
                // Supplies the message, the confirm label and the initial installed flag used
                // below.
                FullyDrawnReporter dialogState = ResultKt.getAppDialogState(this);

                // 对话框主容器
                LinearLayout mainLayout = new LinearLayout(this);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                mainLayout.setPadding(ResultKt.dpToPx(this, 24), ResultKt.dpToPx(this, 24),
                        ResultKt.dpToPx(this, 24), ResultKt.dpToPx(this, 16));
                GradientDrawable mainBg = new GradientDrawable();
                mainBg.setColor(Color.WHITE);
                mainBg.setCornerRadius(ResultKt.dpToPx(this, 8));
                mainLayout.setBackground(mainBg);
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                // 标题
                TextView titleText = ResultKt.createTextView(this, new SpannableString("温馨提示"), 18, true,
                        0xFF333333);
                titleText.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                        ResultKt.dpToPx(this, 300),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                titleLp.bottomMargin = ResultKt.dpToPx(this, 16);
                mainLayout.addView(titleText, titleLp);

                // 提示内容
                TextView messageText = new TextView(this);
                messageText.setText(dialogState.message);
                messageText.setTextSize(16);
                messageText.setTextColor(0xFF333333);
                messageText.setGravity(Gravity.CENTER);
                messageText.setLineSpacing(0, 1.2f);
                LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                messageLp.bottomMargin = ResultKt.dpToPx(this, 8);
                mainLayout.addView(messageText, messageLp);

                // 按钮容器
                LinearLayout buttonLayout = new LinearLayout(this);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams buttonsLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ResultKt.dpToPx(this, 35));
                buttonsLp.gravity = Gravity.CENTER_HORIZONTAL;
                buttonsLp.topMargin = ResultKt.dpToPx(this, 16);
                mainLayout.addView(buttonLayout, buttonsLp);

                // 退出游戏按钮
                TextView exitButton = ResultKt.createTextView(this, new SpannableString("退出游戏"), 14, false,
                        0xFFDC5342);
                GradientDrawable exitBtnBg = new GradientDrawable();
                exitBtnBg.setColor(Color.parseColor("#E8E8E8"));
                exitBtnBg.setCornerRadius(ResultKt.dpToPx(this, 13));
                exitButton.setBackground(exitBtnBg);
                exitButton.setTextColor(Color.parseColor("#999999"));
                exitButton.setGravity(Gravity.CENTER);
                exitButton.setOnClickListener(new RunnableClickListener(0, cancelRunnable));
                LinearLayout.LayoutParams exitLp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT);
                // Zero width plus weight 1 on both buttons splits the row evenly, apart from the
                // confirm button's 15dp left margin.
                exitLp.weight = 1;
                buttonLayout.addView(exitButton, exitLp);

                // 确认按钮
                TextView confirmButton = ResultKt.createTextView(this,
                        new SpannableString(dialogState.confirmText), 14, false, 0xFFDC5342);
                GradientDrawable confirmBtnBg = new GradientDrawable();
                confirmBtnBg.setColor(0xFFDC5342);
                confirmBtnBg.setCornerRadius(ResultKt.dpToPx(this, 13));
                confirmButton.setBackground(confirmBtnBg);
                confirmButton.setTextColor(Color.WHITE);
                confirmButton.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT);
                confirmLp.weight = 1;
                confirmLp.leftMargin = ResultKt.dpToPx(this, 15);
                buttonLayout.addView(confirmButton, confirmLp);

                // 创建对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(this,
                        android.R.style.Theme_DeviceDefault_Dialog_Alert);
                builder.setView(mainLayout);
                // Back presses and outside taps cannot close it; only the button listeners can.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                // Attached after create() because the listener needs the AlertDialog instance.
                confirmButton.setOnClickListener(new NoticeConfirmClickListener(dialog, confirmRunnable, this));
                Handler handler = new Handler(Looper.getMainLooper());
                // The one-element array gives NoticeStateUpdater a mutable flag seeded from
                // dialogState.installed.
                boolean[] stateHolder = {dialogState.installed};
                NoticeStateUpdater stateUpdater = new NoticeStateUpdater(dialog, this, stateHolder, messageText,
                        confirmButton, handler);
                // The show and dismiss listeners share one handler and one updater instance.
                dialog.setOnShowListener(new NoticeShowListener(handler, stateUpdater));
                dialog.setOnDismissListener(new NoticeDismissListener(handler, stateUpdater));
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    // A window feature must be requested before the dialog's content is set, and
                    // that happens on the first show, so this must come before showing.
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    wlp.dimAmount = 0.6f;
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int width = 1080; // 默认宽度
                    if (wm != null) {
                        width = wm.getDefaultDisplay().getWidth();
                    }
                    // Takes 80% of the display width; on a 1080-pixel display, 1080 * 0.8 = 864.
                    // The 1080 default is used only when WindowManager is unavailable.
                    wlp.width = (int) (width * 0.8);
                    wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(wlp);
                }
                // Showing a dialog for an activity that is finishing fails with a bad window
                // token, so showing is skipped then.
                if (!isFinishing()) {
                    runOnUiThread(new ShowDialogRunnable(dialog, 0));
                }
            }
        }

        // Starts the install step whenever no notice was shown, including when the data is already
        // installed. While the notice is shown, nothing more runs until unzip is called again.
        if (!showNotice) {
            new Thread(new InstallStepRunnable(this, 1)).start();
        }
    }

    /**
     * Chooses the data source. An empty or unreadable game_info leads to extracting the bundled
     * game.zip. Otherwise, a non-empty game directory goes straight to doUnzipNext, and a missing
     * one leads to downloading or reusing game_save.zip.
     */
    public final void doUnzip() {
        boolean hasTip = false;
        try {
            InputStream tipStream = getAssets().open("abctip");
            tipStream.close();
            hasTip = true;
        } catch (IOException ex) {
        }
        mHasTip = hasTip;

        // 读取游戏数据信息
        String gameInfo = null;
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open("game_info");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            gameInfo = new String(buffer);
        } catch (Exception e) {
            // A read failure is treated like a missing asset and falls through to the
            // bundled-archive branch.
            gameInfo = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }

        if (!TextUtils.isEmpty(gameInfo)) {
            File gameDir = new File(getExternalFilesDir(""), "game");
            if (gameDir.exists() && gameDir.listFiles().length > 0) {
                doUnzipNext();
            } else {
                // 格式：下载地址;文件大小
                String[] parts = DataUtils.base64Decode(gameInfo.substring(0, 6) + gameInfo.substring(9))
                        .split(";");
                // The characters at indices 6 to 8 are removed before decoding, so gameInfo must
                // be at least 9 characters long. The decoded text must split into exactly two
                // fields, or the size stays 0.
                String downloadUrl = null;
                long gameFileSize;
                if (parts != null && parts.length == 2) {
                    downloadUrl = parts[0];
                    try {
                        gameFileSize = Long.parseLong(parts[1]);
                    } catch (Exception e) {
                        gameFileSize = 0;
                    }
                } else {
                    gameFileSize = 0;
                }
                // Without a URL and a positive size, neither a download nor an extraction starts,
                // and the unzip panel stays on screen.
                if (!TextUtils.isEmpty(downloadUrl) && gameFileSize > 0) {
                    File saveFile = new File(getExternalFilesDir(""), "game_save.zip");
                    boolean needDownload = false;
                    // Example with gameFileSize 1000: a 600-byte file is kept and a download
                    // starts; a 1200-byte file is deleted and then downloaded; a file of exactly
                    // 1000 bytes skips the download and goes to extraction.
                    if (saveFile.exists()) {
                        if (saveFile.length() != gameFileSize) {
                            needDownload = true;
                        }
                        if (saveFile.length() > gameFileSize) {
                            saveFile.delete();
                        }
                    } else {
                        needDownload = true;
                    }
                    if (needDownload) {
                        DownloadHelper helper = new DownloadHelper();
                        helper.mDownloading = true;
                        // Stored before the dialog runnable is queued so that downloadSuccess and
                        // a retry can find it.
                        mDownloadHelper = helper;
                        helper.mDownloadListener = new DownloadCompleteListener(this, saveFile, gameFileSize);
                        // The dialog is built later on the UI thread while the download starts at
                        // once on this thread, so the first progress samples may find no dialog.
                        runOnUiThread(new SplashActivityRunnable(this, downloadUrl, saveFile, 0));
                        mDownloadHelper.download(saveFile, downloadUrl);
                    } else {
                        // Reuses a complete archive from an earlier run, with mDownloadHelper
                        // still null.
                        downloadSuccess(saveFile);
                    }
                }
            }
        } else {
            DataUtils.init(SplashActivity.this, "game.zip",
                    "files");
            doUnzipNext();
        }
    }

    public final void doUnzipNext() {
        // Extraction runs on the caller's thread; only the final hand-off below moves to the UI
        // thread.
        DataUtils.init(SplashActivity.this, "extdata.zip", "");
        // 将配置文件中的包名替换为当前包名
        String packageName = getPackageName();
        try {
            String configPath = "/config/config.ini";
            File configFile = new File(SplashActivity.this.getExternalFilesDir(""), configPath);
            if (configFile.exists()) {
                String configText = DataUtils.readFile(configFile);
                // The rewrite happens only while the config lacks the current package name, so
                // running this step again leaves a file that was already patched unchanged.
                if (!configText.contains(packageName)) {
                    String newConfigText = configText.replaceAll("dev.eden.eden", packageName);
                    // Opening with append set to false truncates the file, so the new text
                    // replaces the old text completely.
                    try (FileOutputStream outputStream = new FileOutputStream(configFile, false)) {
                        outputStream.write(newConfigText.getBytes("UTF8"));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            // A failure while patching is only logged and does not stop the reload below.
            e.printStackTrace();
        }
        // Unloading first lets initialization rebuild the global config from the file as it now
        // stands.
        NativeConfig.INSTANCE.unloadGlobalConfig();
        NativeConfig.INSTANCE.initializeGlobalConfig();
        // mHasTip is set only in doUnzip, so doUnzip must already have run in this activity.
        if (mHasTip) {
            runOnUiThread(new InstallStepRunnable(this, 3));
        } else {
            runOnUiThread(new InstallStepRunnable(this, 2));
        }
    }

    /**
     * Extracts the archive into files. It is called by DownloadCompleteListener once the size
     * matches, or by doUnzip for a complete archive, and it blocks the caller's thread during
     * extraction and a one-second pause.
     */
    public final void downloadSuccess(File saveFile) {
        try {
            DataUtils.init(getBaseContext(), null, saveFile,
                    "files");
        }catch (Exception e){
            e.printStackTrace();
            Log.d("cd","e---"+e);
            // 解压失败：删除压缩包，重新下载（下载后解压失败时显示重试按钮）
            saveFile.delete();
            // A null helper means the archive was reused. Deleting it makes a second doUnzip fail
            // the size check and download it again.
            if (mDownloadHelper == null) {
                doUnzip();
            } else {
                runOnUiThread(() -> {
                    // The dialog is touched on the UI thread; it is expected to exist because a
                    // helper is set only on the download path, which also queues
                    // SplashActivityRunnable.
                    mDownloadProgressDialog.dialog.show();
                    mDownloadProgressDialog.isShowing = true;
                    mDownloadProgressDialog.showDownloadFailed();
                });
            }
            // Returning skips the cleanup below, so doUnzipNext never runs after a failed
            // extraction.
            return;
        }
        try {
            // An interrupted sleep is ignored, and the steps below continue.
            Thread.sleep(1000);
        } catch (Exception e) {

        }
        // 解压后删除下载的压缩包
        if (saveFile.exists()) {
            saveFile.delete();
        }
        doUnzipNext();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1199 re-runs the whole unzip check, which builds a new notice dialog if the
        // data is still missing.
        if(requestCode==1199){
            unzip();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1577 does the same on return from another activity, whatever resultCode is.
        if(requestCode==1577){
            unzip();
        }
    }
}
