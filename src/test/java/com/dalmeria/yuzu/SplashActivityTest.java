package com.dalmeria.yuzu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsHealthNoticeThenInstallView() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.mTipTV.getVisibility());
        assertTrue(activity.mTipTV.getText().toString().startsWith("健康游戏忠告"));
        assertEquals(View.GONE, activity.mUnzipLayout.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, activity.mTipTV.getVisibility());
        assertEquals(View.VISIBLE, activity.mUnzipLayout.getVisibility());
        assertEquals("正在释放游戏文件，请耐心等待...", ((TextView) activity.mUnzipLayout.getChildAt(0)).getText().toString());
        assertTrue(((ProgressBar) activity.mUnzipLayout.getChildAt(1)).isIndeterminate());
    }
}
