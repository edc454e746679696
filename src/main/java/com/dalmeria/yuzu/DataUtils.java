/*
 * Unpacks zip archives, from assets or from a file, into the app's external files directory, and
 * reads assets or files as UTF-8 text. Both paths end in copy, which streams through a 64 KB
 * buffer. readText closes the stream it is given, while init closes the zip stream only after all
 * entries are written. The asset-only init logs an IOException instead of throwing it, and
 * readAsset turns a failure into an empty string, so the notice and tip dialogs get text rather
 * than an exception.
 */
package com.dalmeria.yuzu;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class DataUtils {

    public static String base64Decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    // 解压 assets 中的 asset（asset 为 null 时解压 zip 文件）到外部文件目录下的 dest
    public static void init(Context context, String asset, File zip, String dest) throws IOException {
        // Entry names resolve under this directory. For example, game/data.bin with dest "files"
        // lands at files/game/data.bin.
        File destDir = new File(context.getExternalFilesDir(""), dest);
        try (ZipInputStream in = new ZipInputStream(
                asset != null ? context.getAssets().open(asset) : new FileInputStream(zip))) {
            // getNextEntry also closes the previous entry. A bad CRC on an entry shows up as a
            // ZipException while its bytes are read.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives may leave out directory entries, so the parent is created before each
                // file.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // copy must not close in, because the same ZipInputStream serves the following
                    // entries.
                    copy(in, out);
                }
            }
        }
    }

    // assets 中没有该文件时只记录日志
    public static void init(Context context, String asset, String dest) {
        try {
            init(context, asset, null, dest);
        } catch (IOException e) {
            Log.w("DataUtils", "unzip " + asset + ": " + e);
        }
    }

    public static String readFile(File file) throws IOException {
        return readText(new FileInputStream(file));
    }

    // 读取失败时只记录日志，返回空字符串
    static String readAsset(Context context, String asset) {
        try {
            return readText(context.getAssets().open(asset));
        } catch (IOException e) {
            Log.e("DataUtils", asset, e);
            return "";
        }
    }

    private static String readText(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        // Loops until read returns -1 at end of stream, writing only the len bytes actually read
        // each time.
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
    }
}
