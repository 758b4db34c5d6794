package com.zalrilin.qile.bean;

/**
 * 增量更新
 */
public class VersionUpdatebean {

    private int versionCode;
    private int filesCount;
    private String downloadURL;
    private String downloadFilePath;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getFilesCount() {
        return filesCount;
    }

    public void setFilesCount(int filesCount) {
        this.filesCount = filesCount;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public String getDownloadFileName() {
        return downloadURL.substring(downloadURL.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return "versionCode=" + versionCode + ", filesCount=" + filesCount + ", downloadURL=" + downloadURL
                + ", downloadFilePath=" + downloadFilePath;
    }
}
