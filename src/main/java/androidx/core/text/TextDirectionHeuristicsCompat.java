/*
 * Empty nested class FirstStrong has no fields or methods of its own.
 */
package androidx.core.text;

public final class TextDirectionHeuristicsCompat {

    public static class FirstStrong {
    }
}
