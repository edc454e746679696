// The start: runs the app under Robolectric, which stands in for the Android device, with the app's own
// assets (src/main/assets). Only the Maven profile "start" compiles and runs it: mvn -q test -Pstart
package com.dalmeria.yuzu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        String shown = null;
        Intent started = null;
        for (int step = 0; step < 200 && started == null; step++) {
            StringBuilder screen = new StringBuilder("window:");
            describe(activity.getWindow().getDecorView(), screen);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    screen.append("\ndialog:");
                    describe(dialog.getWindow().getDecorView(), screen);
                }
            }
            if (!screen.toString().equals(shown)) {
                shown = screen.toString();
                System.out.println("---- screen at " + step * 100 + " ms\n" + shown);
            }
            started = shadowOf(activity).getNextStartedActivity();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("---- started activity: " + (started == null ? "none" : started.getComponent().getClassName())
                + (activity.isFinishing() ? ", splash finishing" : ""));
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  text: ").append(((TextView) view).getText());
        } else if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            out.append(bar.isIndeterminate() ? "\n  spinner" : "\n  progress " + bar.getProgress() + "/" + bar.getMax());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
