/*
 * Closes streams from finally blocks one after another: a failing close prints its stack trace and
 * the loop moves on, so the later streams are still closed, while exceptions other than
 * IOException still propagate.
 */
package com.lanvolix.duxing.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    /**
     * 关闭所有流，忽略null和关闭时的异常
     */
    public static void closeAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
