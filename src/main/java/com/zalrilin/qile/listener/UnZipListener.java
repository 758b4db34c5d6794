package com.zalrilin.qile.listener;

public interface UnZipListener {

    void unzipFinish(String finishFile);

    void finishUnzipNumber(int count, int total, String currFileName);

    void unZipError(String error, String eventFile);

    /**
     * 写出时去掉的zip首层目录
     */
    String modifyZipFilesPath();
}
