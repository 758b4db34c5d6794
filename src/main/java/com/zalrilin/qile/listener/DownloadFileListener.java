package com.zalrilin.qile.listener;

public interface DownloadFileListener {

    void totalLength(int length);

    void downloadLength(int curr, int total);

    void downloadFinish();

    void downloadExection(Exception e);
}
