package coil.memory;

import java.util.Arrays;

// JSON 输出用的字符缓冲区：cache 为 char[]，operationsSinceCleanUp 为已写入的字符数
public final class RealWeakMemoryCache {
    public Object cache = new char[128];
    public int operationsSinceCleanUp;

    public final void ensureTotalCapacity(int used, int more) {
        char[] chars = (char[]) cache;
        int needed = used + more;
        if (chars.length < needed) {
            cache = Arrays.copyOf(chars, Math.max(needed, chars.length * 2));
        }
    }

    public final void write(String text) {
        ensureTotalCapacity(operationsSinceCleanUp, text.length());
        text.getChars(0, text.length(), (char[]) cache, operationsSinceCleanUp);
        operationsSinceCleanUp += text.length();
    }
}
