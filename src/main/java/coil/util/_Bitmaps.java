/*
 * Treats game data as present when the app's external files directory has at least one entry.
 */
package coil.util;

import android.content.Context;

import java.io.File;

public final class _Bitmaps {

    // 游戏数据已就位：外部文件目录存在且不为空
    public static boolean isGameDataInstalled(Context context) {
        File files = context.getExternalFilesDir("");
        // A null directory or a failed listing both count as not installed.
        String[] entries = files == null ? null : files.list();
        return entries != null && entries.length > 0;
    }
}
