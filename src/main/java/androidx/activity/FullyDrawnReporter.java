/*
 * Holds the notice dialog state that ResultKt.getAppDialogState fills and NoticeStateUpdater
 * reads.
 */
package androidx.activity;

import android.text.SpannableStringBuilder;

public final class FullyDrawnReporter {
    public SpannableStringBuilder message;
    public String confirmText;
    public boolean installed;
}
