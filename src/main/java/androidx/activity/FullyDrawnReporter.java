package androidx.activity;

public final class FullyDrawnReporter {
    public Object lock;
    public Object onReportCallbacks;
    public boolean reportedFullyDrawn;
}
