/*
 * write appends text after ensureTotalCapacity has made room for it.
 */
package coil.memory;

import java.util.Arrays;

// JSON 输出用的字符缓冲区：array 为字符数组，size 为已写入的字符数
public final class RealWeakMemoryCache {
    public char[] array = new char[128];
    public int size;

    public final void ensureTotalCapacity(int used, int more) {
        int needed = used + more;
        if (array.length < needed) {
            // Grows to at least double the length. For example, with 128 chars and size 120,
            // writing 20 needs 140, so the array becomes 256.
            array = Arrays.copyOf(array, Math.max(needed, array.length * 2));
        }
    }

    public final void write(String text) {
        ensureTotalCapacity(size, text.length());
        text.getChars(0, text.length(), array, size);
        size += text.length();
    }
}
