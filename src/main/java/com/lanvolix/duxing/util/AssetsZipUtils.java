/*
 * Streams the named asset into ZipUtils.unzip, which closes it; an asset that does not exist
 * throws from open before anything is written.
 */
package com.lanvolix.duxing.util;

import android.content.Context;

import java.io.IOException;

public class AssetsZipUtils {

    /**
     * 解压assets中的zip文件到目录
     */
    public static void UnZipAssetsFolder(Context context, String assetName, String destDir) throws IOException {
        ZipUtils.unzip(context.getAssets().open(assetName), destDir);
    }
}
