/*
 * Extracts zip archives into a directory, from a file path or from any stream. The path overload
 * opens a FileInputStream and passes it to the stream overload, which does the work and closes the
 * stream whether or not extraction fails.
 */
package com.lanvolix.duxing.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 解压zip文件到目录
     */
    public static void unzip(String zipFile, String destDir) throws IOException {
        unzip(new FileInputStream(zipFile), destDir);
    }

    /**
     * 解压zip流到目录，结束后关闭流
     */
    public static void unzip(InputStream in, String destDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(in);
        try {
            byte[] buf = new byte[2048];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are resolved under destDir as written, so "bundle/version" lands at
                // destDir/bundle/version, and a file already there is overwritten.
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent directories are made even when the archive has no directory entries, as
                // with the test zips, which hold only bundle/version and
                // bundle/index.android.bundle.
                file.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    int len;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, not of
                    // the archive, so this loop copies exactly one file.
                    while ((len = zis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                } finally {
                    IOUtil.closeAll(fos);
                }
            }
        } finally {
            IOUtil.closeAll(zis);
        }
    }
}
