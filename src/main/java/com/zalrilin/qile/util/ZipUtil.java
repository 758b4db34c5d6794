package com.zalrilin.qile.util;

import android.content.Context;

import com.zalrilin.qile.listener.UnZipListener;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * 解压到destFolder，modifyZipFilesPath()所指的首层目录去掉
     */
    public void unZipFile(Context context, String zipPath, String destFolder, UnZipListener listener) {
        String prefix = listener.modifyZipFilesPath() + "/";
        String name = "";
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            int count = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                name = entry.getName();
                File file = new File(destFolder, name.startsWith(prefix) ? name.substring(prefix.length()) : name);
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (!new IOUtil().writeFile(zipFile.getInputStream(entry), file.getPath())) {
                    throw new IOException("写入文件失败 ");
                }
                listener.finishUnzipNumber(++count, zipFile.size(), name);
            }
        } catch (IOException e) {
            listener.unZipError(e.getMessage(), name);
            return;
        }
        listener.unzipFinish(zipPath);
    }
}
