/*
 * Robolectric tests of the splash screen, the notice dialog and the finishing steps, plus helpers
 * shared with DownloadTest. startSplash advances the main looper one second past the opening text.
 * putGameData makes the external files directory non-empty. tipShown recognizes the tip dialog by
 * its message. waitFor lets background install threads work while it pumps the main looper.
 */
package com.dalmeria.yuzu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.yuzu.yuzu_emu.GameActivity;
import org.yuzu.yuzu_emu.utils.NativeConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Must equal the notice message read from the abcetsd asset in the test resources.
     */
    static final String NOTICE = "请先将游戏数据放入存储目录，然后开始游戏。";
    /**
     * Must equal the text of the abctip asset that the tip dialog shows.
     */
    static final String TIP = "首次进入游戏需要加载着色器，请耐心等待。";

    @Test
    public void splashShowsHealthNoticeThenInstallView() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Right after setup the tip text is visible and the unzip layout is hidden.
        assertEquals(View.VISIBLE, activity.mTipTV.getVisibility());
        assertTrue(activity.mTipTV.getText().toString().startsWith("健康游戏忠告"));
        assertEquals(View.GONE, activity.mUnzipLayout.getVisibility());

        // One second of looper time is enough for the screen to switch to the unzip layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, activity.mTipTV.getVisibility());
        assertEquals(View.VISIBLE, activity.mUnzipLayout.getVisibility());
        // The layout's first child is the status text and its second is an indeterminate progress
        // bar.
        assertEquals("正在释放游戏文件，请耐心等待...", ((TextView) activity.mUnzipLayout.getChildAt(0)).getText().toString());
        assertTrue(((ProgressBar) activity.mUnzipLayout.getChildAt(1)).isIndeterminate());
    }

    @Test
    public void noticeExitAndConfirmWithoutDataFinish() {
        // With no game data, both the exit button and the confirm button must finish the activity.
        for (String button : new String[] {"退出游戏", "我知道了"}) {
            SplashActivity activity = startSplash();
            Dialog notice = ShadowDialog.getLatestDialog();
            assertNotNull(findText(notice.getWindow().getDecorView(), NOTICE));
            findText(notice.getWindow().getDecorView(), button).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void noticeFollowsDataAndConfirmInstalls() throws Exception {
        SplashActivity activity = startSplash();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(findText(notice.getWindow().getDecorView(), "我知道了"));

        putGameData(activity);
        // One second lets NoticeStateUpdater see the new data and relabel the button, which is
        // then found by its new text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        findText(notice.getWindow().getDecorView(), "开始游戏").performClick();

        assertFalse(notice.isShowing());
        waitFor(SplashActivityTest::tipShown);
    }

    @Test
    public void installedGameSkipsNotice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes the flag synchronously before the activity starts and reads it.
        context.getSharedPreferences("yqqsdata", Context.MODE_PRIVATE).edit()
                .putBoolean("game_resources_extracted", true).commit();
        putGameData(context);
        startSplash();
        waitFor(SplashActivityTest::tipShown);
        // Only the tip was ever shown, so the notice was skipped.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bundledGameZipUnpacksAndMissingAssetIsOnlyLogged() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Unpacks the test asset game.zip into files/. The next call uses a missing asset and must
        // only log.
        DataUtils.init(context, "game.zip", "files");
        assertEquals("bundled game data\n",
                DataUtils.readFile(new File(context.getExternalFilesDir(""), "files/game/readme.txt")));
        DataUtils.init(context, "missing.zip", "files");
    }

    @Test
    public void finishSetsAppIdReloadsConfigAndEntersGameAfterTip() throws IOException {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        putGameData(activity);
        // Reads the reload count first so the test can check doUnzip reloads the config exactly
        // once.
        int reloads = NativeConfig.INSTANCE.reloads;

        activity.doUnzip();

        String config = DataUtils.readFile(new File(activity.getExternalFilesDir(""), "config/config.ini"));
        // The rewritten config must name the app's own package path and no longer the other one.
        assertTrue(config.contains("/com.ccsw.tlzb2/"));
        assertFalse(config.contains("dev.eden.eden"));
        assertEquals(reloads + 1, NativeConfig.INSTANCE.reloads);
        assertTrue(tipShown());
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("进入游戏", tip.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking runs step 2 on the main thread, and idling settles the start and the finish.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSharedPreferences("yqqsdata", Context.MODE_PRIVATE)
                .getBoolean("game_resources_extracted", false));
        assertEquals(GameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestResultsRerunUnzipOnlyForTheirCodes() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Swapped pairings do nothing: 1199 as an activity result and 1577 as a permission result
        // leave the tip text visible.
        activity.onActivityResult(1199, 0, null);
        activity.onRequestPermissionsResult(1577, new String[0], new int[0]);
        assertEquals(View.VISIBLE, activity.mTipTV.getVisibility());

        activity.onActivityResult(1577, 0, null);
        assertEquals(View.GONE, activity.mTipTV.getVisibility());
        // Made visible again so the change from the permission result can be observed.
        activity.mTipTV.setVisibility(View.VISIBLE);
        activity.onRequestPermissionsResult(1199, new String[0], new int[0]);
        assertEquals(View.GONE, activity.mTipTV.getVisibility());
    }

    static SplashActivity startSplash() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    static void putGameData(Context context) throws IOException {
        File game = new File(context.getExternalFilesDir(""), "game");
        game.mkdirs();
        // The game folder alone satisfies the installed check, which reads only the top-level
        // listing.
        new File(game, "data").createNewFile();
    }

    static boolean tipShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so another dialog shown on top hides the tip from
        // this test.
        return dialog instanceof AlertDialog && dialog.isShowing()
                && TIP.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
    }

    // runs the main looper until done holds, while the install thread works
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails with "timed out" after 10 seconds and sleeps 20 ms between polls so the worker
        // thread gets time.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            // Idling runs work the worker has posted to the main thread, such as dialog updates.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly. It returns null when
     * none does.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Views that are not groups skip the loop, so leaves end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
