/*
 * Static file helpers: an existence check, a stream copy, and a zip extractor built on that copy.
 */
package com.example.littleGame.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileInner {

    public static boolean Exists(String path) {
        // True for a folder as well as a file.
        return new File(path).exists();
    }

    // 把 in 全部写到 out(两者都不关闭)
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop. The 8 KB buffer limits
        // each write.
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
    }

    // 解压 zip 到 destDir,目录按需创建
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            // In a ZipInputStream, read stops at the end of the current entry, so copy writes one
            // entry. Because copy does not close zis, getNextEntry can go on.
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                // FileOutputStream replaces any file already at that place in destDir.
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zis, os);
                }
            }
        }
    }
}
