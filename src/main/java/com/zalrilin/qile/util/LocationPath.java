package com.zalrilin.qile.util;

import android.content.Context;

import java.io.File;

public class LocationPath {

    /**
     * 应用数据目录（安装的so在其lib/下）
     */
    public static String getRootPath(Context context) {
        return context.getFilesDir().getParent();
    }

    /**
     * 创建 根目录/folder，返回其路径；给了文件名时返回 根目录/folder/file
     */
    public static String createRootFile(Context context, String folder, String file) {
        File dir = new File(getRootPath(context), folder);
        dir.mkdirs();
        return IsEmtry.isEmtry(file) ? dir.getPath() : new File(dir, file).getPath();
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        file.delete();
    }
}
